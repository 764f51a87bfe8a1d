/*
 * Reads and writes the notes table, where each note belongs to a profile and carries an active
 * date and a number of days. add, edit and delete refresh the app widgets after a change succeeds,
 * while update and deleteWithProfileId do not. The day queries use SQLite's strftime to take the
 * date part of a stored date and compare it with a day formatted by Params.DateFormat, so that
 * format must give the same year-month-day layout. getByDay joins profiles to return each note
 * together with its profile's name under profile_name.
 */
package app.belravan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.belravan.Methods;
import app.belravan.Params;

import java.sql.SQLException;
import java.util.Date;

public class NotesTable extends Table {

	public static final String TABLE_NAME = "notes";
	public static final String ID = "_id";
	public static final String PROFILE_ID = "profile_id";
	public static final String TEXT = "text";
	public static final String ACTIVE = "active"; //0 - отключена, 1 - включена
	public static final String PRIORITY = "priority";
	public static final String CDATE = "create_date";
	public static final String ADATE = "active_date";
	public static final String DAYS = "days";

	/**
	 * An alias used only as a result column in getByDay; it is not a stored column.
	 */
	public static final String PROFILE_NAME = "profile_name";

	//Новая структура таблицы
	/*_id integer primary key autoincrement
	profile_id integer not null
	text text not null
	active integer not null default 1
	priority integer not null default 0
	create_date text not null default (strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime'))
	active_date text not null
	days real not null default 0*/

	protected NotesTable(Context context, DBHelper dbHelper) {
		super(context, dbHelper);
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void create(SQLiteDatabase db) {

		// Each %% pair comes out of String.format as a single % sign for strftime.
		String oSQL = String.format(
				"create table %s(" +
						"%s integer primary key autoincrement, " +
						"%s integer not null, " +
						"%s text not null, " +
						"%s integer not null default 1, " +
						"%s integer not null default 0, " +
						"%s text not null default (strftime('%%Y-%%m-%%d %%H:%%M:%%f', 'now', 'localtime')), " +
						"%s text not null, " +
						"%s real not null default 0);", getTableName(), ID, PROFILE_ID, TEXT, ACTIVE, PRIORITY, CDATE, ADATE, DAYS);
		db.execSQL(oSQL);
	}

	@Override
	public void upgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {}

	public long add(long iProfileId, String sNote, Date dActiveDate, float fAlertDays) throws SQLException {
		ContentValues initialValues = new ContentValues();
		initialValues.put(PROFILE_ID, iProfileId);
		initialValues.put(TEXT, sNote);
		
		// Stored as text in the Params.DateLongFormat layout, which the strftime conversions in
		// the queries must be able to read.
		initialValues.put(ADATE, Params.DateLongFormat.format(dActiveDate));
		initialValues.put(DAYS, fAlertDays);

		long iId = mDbHelper.getDatabase().insert(getTableName(), null, initialValues);
		// insert reports failure as -1, so the widgets are refreshed only when a new row was
		// added.
		if(iId > 0)
			Methods.updateWidgets(mContext);
		
		return iId;
	}

	@Override
	public boolean delete(long rowId) throws Exception {
		boolean bAnswer = super.delete(rowId);
		if(bAnswer)
			Methods.updateWidgets(mContext);
		
		return bAnswer;
	}

	public boolean edit(long rowId, String sNote, Date dActiveDate) throws SQLException {
		boolean bAnswer = true;

		ContentValues initialValues = new ContentValues();
		initialValues.put(ID, rowId);
		initialValues.put(TEXT, sNote);
		
		initialValues.put(ADATE, Params.DateLongFormat.format(dActiveDate));

		// If no row matches, for example because rowId is unknown, the method returns false and
		// skips the widget refresh.
		if(mDbHelper.getDatabase().update(getTableName(), initialValues, ID + " = ?", new String[]{String.valueOf(rowId)}) <= 0)
			bAnswer = false;
		
		if(bAnswer)
			Methods.updateWidgets(mContext);

		return bAnswer;
	}

	public int getCountByDay(Date dSelDay) {

	    Cursor oCurCursor = mDbHelper.getDatabase().query(
			    getTableName(),
			    null,
			    String.format("strftime('%%Y-%%m-%%d', %s) = '%s'", ADATE, Params.DateFormat.format(dSelDay)),
			    null, null, null, null
	    );

	    int iCount = oCurCursor.getCount();
		oCurCursor.close();

	    return iCount;
	}

	/**
	 * Same count as getCountByDay, but by the day the note was created.
	 */
	public int getCountByCreateDay(Date dSelDay) {

		Cursor oCurCursor = mDbHelper.getDatabase().query(
				getTableName(),
				null,
				String.format("strftime('%%Y-%%m-%%d', %s) = '%s'", CDATE, Params.DateFormat.format(dSelDay)),
				null, null, null, null
		);

		int iCount = oCurCursor.getCount();
		oCurCursor.close();

		return iCount;
	}

	public Cursor getUniqueDaysFromDay(Date dSelDay) throws SQLException {

		// A distinct query grouped by the first result column, so each day from dSelDay at
		// midnight onward appears once. No order is set.
		Cursor oCursor = mDbHelper.getDatabase().query(
				true,
				getTableName(),
				new String[]{String.format("strftime('%%Y-%%m-%%d', %s) as %s", ADATE, ADATE)},
				String.format("strftime('%%s', %s) >= strftime('%%s', '%s 00:00:00')", ADATE, Params.DateFormat.format(dSelDay)),
				null, "1", null, null, null
		);

		return oCursor;
	}

	public Cursor getByDay(Date dSelDay) throws SQLException {

        // The left join keeps notes whose profile row is missing and gives them a null
        // profile_name. Rows come back ordered by active date.
        Cursor oCursor = mDbHelper.getDatabase().rawQuery(String.format(
			    "select a.%s as %s, a.%s as %s, a.%s as %s, b.%s as %s " +
					    "from %s a " +
					    "left join %s b on a.%s = b.%s " +
					    "where strftime('%%Y-%%m-%%d', %s) = '%s' " +
					    "order by %s",
			    ID, ID, TEXT, TEXT, ADATE, ADATE, ProfilesTable.NAME, PROFILE_NAME,
			    getTableName(), ProfilesTable.TABLE_NAME, PROFILE_ID, ProfilesTable.ID,
			    ADATE, Params.DateFormat.format(dSelDay), ADATE
        ), null);

		return oCursor;
	}

	public Cursor getPeriod(Date dStart, Date dFinish) throws SQLException {

		// The range is open at dStart and closed at dFinish and is compared in whole seconds. A
		// note exactly at dStart is left out, while one exactly at dFinish is included.
		Cursor oCursor = mDbHelper.getDatabase().query(
				getTableName(),
				null,
				String.format(
						"strftime('%%s', %s) > strftime('%%s', '%s') and " +
								"strftime('%%s', %s) <= strftime('%%s', '%s')",
						ADATE, Params.DateLongFormat.format(dStart),
						ADATE, Params.DateLongFormat.format(dFinish)),
				null,
				null,
				null,
				ADATE
		);

		return oCursor;
	}

	public Cursor getPeriodNotResult(Date dStart, Date dFinish) throws SQLException {

		// Uses the same range and order as getPeriod.
		Cursor oCursor = mDbHelper.getDatabase().query(
				getTableName(),
				null,
				String.format(
						"strftime('%%s', %s) > strftime('%%s', '%s') and " +
								"strftime('%%s', %s) <= strftime('%%s', '%s')",
						ADATE, Params.DateLongFormat.format(dStart),
						ADATE, Params.DateLongFormat.format(dFinish)),
				null,
				null,
				null,
				ADATE
		);

		return oCursor;
	}
	
	public int getCountByProfile(long iProfileid) {
		Cursor oTmp = mDbHelper.getDatabase().query(getTableName(), null,
				PROFILE_ID + " = " + iProfileid, null, null, null, null);
		int iAnswer = oTmp.getCount();
		oTmp.close();
		
		return iAnswer;
	}

	/**
	 * Writes whatever columns cv holds to the row. The caller chooses the keys, and the widgets
	 * are not refreshed.
	 */
	public boolean update(long rowId, ContentValues cv) throws Exception {
		return mDbHelper.getDatabase().update(getTableName(), cv, ID + " = " + rowId, null) > 0;
	}
	
	/**
	 * Removes every note of the given profile and returns true when at least one row was deleted.
	 * ProfilesTable.delete calls this before deleting the profile itself.
	 */
	public boolean deleteWithProfileId(long rowId) throws Exception {
		return mDbHelper.getDatabase().delete(getTableName(), PROFILE_ID + " = " + rowId, null) > 0;
	}
	
}
