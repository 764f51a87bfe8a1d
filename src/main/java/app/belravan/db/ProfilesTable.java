/*
 * Manages the profiles table: adding, renaming and deleting profiles, keeping one profile marked
 * as selected through the sel flag, and counting how often each is viewed. Birth dates are stored
 * with a fixed noon time appended, matching the layout that the upgrade to version 4 produces.
 * Deleting a profile first removes its notes through the NotesTable that DBHelper registers under
 * notes.
 */
package app.belravan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.belravan.BioApp;
import app.belravan.Methods;

public class ProfilesTable extends Table {

	public static final String TABLE_NAME = "profiles";
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String PDATE = "birth_date";
	public static final String SEL = "sel"; //0 - не активная строка, 1 - активная строка
	public static final String CVIEW = "count_view";
	public static final String CDATE = "create_date";

	protected ProfilesTable(Context context, DBHelper dbHelper) {
		super(context, dbHelper);
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void create(SQLiteDatabase db) {
		
		String oSQL = String.format(
			"create table if not exists %s(" + 
					"%s integer primary key autoincrement, " +
					"%s text not null, " +
					"%s text not null, " +
					"%s text not null default (strftime('%%Y-%%m-%%d %%H:%%M:%%f', 'now', 'localtime')), " +
					"%s integer not null default 0, " + 
					"%s integer not null default 0)", getTableName(), ID, NAME, PDATE, CDATE, SEL, CVIEW);
		
		db.execSQL(oSQL);
	}

	@Override
	public void upgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {}
	
	public long add(String sName, String sPDate) throws SQLException {
		ContentValues oValue =  new ContentValues();
		oValue.put(NAME, sName);
		// sPDate is expected to hold only a day, so 'yyyy-MM-dd' becomes 'yyyy-MM-dd
		// 12:00:00.000'. insertRow throws on failure instead of returning -1.
		oValue.put(PDATE, sPDate + " 12:00:00.000");

		return insertRow(oValue);
	}
	
	public boolean update(long rowId, String sName, String sPDate) throws Exception {
		ContentValues oValue = new ContentValues();
		oValue.put(NAME, sName);
		oValue.put(PDATE, sPDate + " 12:00:00.000");
		
		boolean bAnswer = mDbHelper.getDatabase().update(getTableName(), oValue, ID + " = " + rowId, null) > 0;
		
		// The widgets refresh only when a row changed.
		if(bAnswer)
			Methods.updateWidgets(mContext);
		
		return bAnswer;
	}
	
	@Override
	public boolean delete(long rowId) throws Exception {
		
		//Удаляем все заметки, принадлежащие данному профилю
		((NotesTable)mDbHelper.getTable("notes"))
			.deleteWithProfileId(rowId);

		//Удаляем профиль
		boolean bAnswer = mDbHelper.getDatabase().delete(getTableName(), ID + " = " + rowId, null) > 0;

		// The widgets refresh only when the profile row itself was removed, but its notes are
		// deleted either way.
		if(bAnswer)
			Methods.updateWidgets(mContext);

		return bAnswer;
	}

	public Cursor getAll() throws SQLException {

		// The most viewed profiles come first.
		Cursor oCursor = mDbHelper.getDatabase().query(
			getTableName(),
			null,
			null,
			null,
			null,
			null,
			CVIEW + " DESC"
		);

		return oCursor;
	}
	
	public Cursor getSelect() throws SQLException {
		
		Cursor oCur = mDbHelper.getDatabase().query(
				getTableName(), 
				null, 
				SEL + " = 1", 
				null, null, null, null);
		
		return oCur;
	}

	public long getSelectId() throws SQLException {

		long lAnswer = -1;
		Cursor oCur = getSelect();
		// Returns the first selected row's _id, or -1 when no profile has sel = 1.
		if(oCur.getCount() > 0) {
			oCur.moveToFirst();
			lAnswer = oCur.getLong(oCur.getColumnIndex(ProfilesTable.ID));
		}

		oCur.close();
		return lAnswer;
	}

	/**
	 * Clears sel on every row and then sets it on rowID, inside one transaction so both updates
	 * commit together. If rowID matches no row, the transaction still commits with nothing
	 * selected and the method returns true. On an SQLException the message is shown as a toast,
	 * and endTransaction rolls both updates back.
	 */
	public boolean setSelect(long rowID) throws Exception {
		boolean oAnswer = false;
		
		SQLiteDatabase oDatabase = mDbHelper.getDatabase();
		oDatabase.beginTransaction();
        try {

        	//Сбрасываем выбранный
        	ContentValues values = new ContentValues();
			values.put(ProfilesTable.SEL, 0);
            oDatabase.update(getTableName(), values, null, null);

            //Выделяем новый
			values.clear();
            values.put(ProfilesTable.SEL, 1);
            oDatabase.update(getTableName(), values, ProfilesTable.ID + " = " + rowID, null);
            
            oDatabase.setTransactionSuccessful();
            oAnswer = true;

            Methods.updateWidgets(mContext);
        } catch (SQLException e) {
        	Toast.makeText(BioApp.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        
        oDatabase.endTransaction();
		return oAnswer;
	}

	public boolean incCountView(long iId) throws Exception {
		boolean oAnswer = false;

        //Увеличиваем счетчик отображений
        try {		
	        // Increments count_view inside SQL, so no read is needed first. execSQL does not
	        // report how many rows matched, so an unknown id still returns true.
	        mDbHelper.getDatabase().execSQL(String.format("update %s set %s = %s + 1 where %s = %d", 
	        		getTableName(), CVIEW, CVIEW, ID, iId));
	        
	        oAnswer = true;
        } catch (SQLException e) {
        	Toast.makeText(BioApp.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        

		return oAnswer;
	}

}
