/*
 * Owns the app's SQLite database. One shared helper opens it for writing and hands out
 * ProfilesTable and NotesTable objects by table name, and those objects run their queries through
 * that open database. On a fresh install each registered table creates itself. On an older schema,
 * onUpgrade runs the step migrations in order, each moving the data into the next table layout.
 * getInstance must be called before any table query, because it is the only place the open
 * database is stored.
 */
package app.belravan.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.belravan.BioApp;
import app.belravan.Params;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "biory.db";
    private static final int DB_VERSION = 4;

	/**
	 * Set by getInstance and cleared by close, so the next getInstance call builds a new helper
	 * and reopens the database.
	 */
	private static volatile DBHelper instance;

    private SQLiteDatabase mDatabase;
    private Map<String, Table> mTables;
    private Context mContext;

	/**
	 * Opening the writable database here makes SQLiteOpenHelper run onCreate or onUpgrade when the
	 * stored version differs from DB_VERSION.
	 */
	public static synchronized DBHelper getInstance(){
		if (instance == null) {
			instance = new DBHelper(BioApp.getAppContext());
			instance.mDatabase = instance.getWritableDatabase();
		}
		return instance;
	}

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
		// Keyed by each table's TABLE_NAME, so getTable returns null for any other name.
		mTables = new Hashtable<String, Table>();

		mTables.put(ProfilesTable.TABLE_NAME, new ProfilesTable(context, this));
		mTables.put(NotesTable.TABLE_NAME, new NotesTable(context, this));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(Table curTable : mTables.values())
			curTable.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Runs one step per version gap. Upgrading from 2 to 4 calls upgradeFrom2To3 with i = 2
		// and then upgradeFrom3To4 with i = 3, and a value of i with no case does nothing.
		for(int i = oldVersion; i < newVersion; i++) {
			switch (i) {
                case 1:
                    upgradeFrom1To2(db);
                    break;

                case 2:
                    upgradeFrom2To3(db);
                    break;

                case 3:
                    upgradeFrom3To4(db);
                    break;
			}
		}

	}

	@Override
	public synchronized void close() {
		mDatabase.close();
		instance = null;
		super.close();
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	public Table getTable(String tableName) {
		return mTables.get(tableName);
	}

    /**
     * Rewrites birth_dates_tbl, reading each birth_date as a millisecond count and storing it as
     * yyyy-MM-dd text, and converts the birth_date preference the same way. Reading and rewriting
     * the table run inside one transaction, while the preference edit is saved outside it.
     */
    private boolean upgradeFrom1To2(SQLiteDatabase db) {

        //Старая структура таблицы dates
        //id integer primary key autoincrement
        //name text not null
        //birth_date text not null

        db.beginTransaction();

        //Получаем данные в список
        Cursor oRes = db.query(
                "birth_dates_tbl",
                new String[]{"id", "name", "birth_date"},
                null,
                null, null, null, null
        );

        //Получаем данные в список
        List<String[]> oDates = new ArrayList<String[]>();
        SimpleDateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        oRes.moveToFirst();
        while(!oRes.isAfterLast()) {
            // Every row is kept, also rows with the same name. Old ids are not copied, and rows get
            // new ids on insert.
            oDates.add(new String[]{oRes.getString(1), oDateFormat.format(new Date(oRes.getLong(2)))});
            oRes.moveToNext();
        }
        oRes.close();

        db.execSQL("drop table if exists birth_dates_tbl");
        db.execSQL(
                "create table birth_dates_tbl(" +
                    "id integer primary key autoincrement, " +
                    "name text not null, " +
                    "birth_date text not null)"
        );

        //Пересохраняем данные
        for(String[] oDate : oDates) {
            ContentValues oValue = new ContentValues();
            oValue.put("name", oDate[0]);
            oValue.put("birth_date", oDate[1]);
            db.insert("birth_dates_tbl", null, oValue);
        }

        SharedPreferences oPref = mContext.getSharedPreferences(Params.GLOBAL_PREF_NAME, Context.MODE_PRIVATE);
        // The preference is converted only when it is present and its value is not -1.
        if(oPref.contains("birth_date")) {
            long iCurDate = oPref.getLong("birth_date", -1);
            if(iCurDate != -1) {
                SharedPreferences.Editor oEditor = oPref.edit();
                oEditor.putString("birth_date", oDateFormat.format(new Date(iCurDate)));
                oEditor.commit();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * Moves the birth_dates_tbl rows into the new profiles table and keeps their ids, so sel,
     * count_view, active and create_date take their column defaults. The old table is dropped
     * whether or not it existed.
     */
    private boolean upgradeFrom2To3(SQLiteDatabase db) {

        //profiles
        //id integer primary key autoincrement
        //name text not null
        //birth_date text not null
        //create_date text not null default (strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime'))
        //sel integer not null default 0
        //count_view integer not null default 0
        //active integer not null default 1

        db.execSQL(
            "create table if not exists profiles(" +
                "id integer primary key autoincrement, " +
                "name text not null, " +
                "birth_date text not null, " +
                "create_date text not null default (strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime')), " +
                "sel integer not null default 0, " +
                "count_view integer not null default 0, " +
                "active integer not null default 1)");

        if(checkTableExist(db, "birth_dates_tbl"))
            db.execSQL("insert into profiles(id, name, birth_date) select id, name, birth_date from birth_dates_tbl");

        db.execSQL("drop table if exists birth_dates_tbl");

        return true;
    }

    /**
     * Rebuilds both tables so their key column is named _id, which Android cursor adapters need.
     * Each table is copied into a _tmp table, the old one is dropped and the copy is renamed.
     * Profiles lose the active column, and each birth date gains a fixed noon time, so
     * 'yyyy-MM-dd' becomes 'yyyy-MM-dd 12:00:00.000', the same form ProfilesTable.add writes.
     */
    private boolean upgradeFrom3To4(SQLiteDatabase db) {

        db.execSQL("create table if not exists profiles_tmp(" +
                "_id integer primary key autoincrement, " +
                "name text not null, " +
                "birth_date text not null, " +
                "create_date text not null default (strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime')), " +
                "sel integer not null default 0, " +
                "count_view integer not null default 0)");

        if(checkTableExist(db, "profiles")) {
            db.execSQL("insert into profiles_tmp(_id, name, birth_date, create_date, sel, count_view) " +
                    "select id, name, birth_date || ' 12:00:00.000', create_date, sel, count_view from profiles");
        }

        db.execSQL("drop table if exists profiles");
        db.execSQL("alter table profiles_tmp rename to profiles");

        db.execSQL("create table if not exists notes_tmp(" +
                "_id integer primary key autoincrement, " +
                "profile_id integer not null, " +
                "text text not null, " +
                "active integer not null default 1, " +
                "priority integer not null default 0, " +
                "create_date text not null default (strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime')), " +
                "active_date text not null, " +
                "days real not null default 0)");

        // When no notes table exists, the new notes table starts empty.
        if(checkTableExist(db, "notes")) {
            db.execSQL("insert into notes_tmp(_id, profile_id, text, active, priority, create_date, active_date, days) " +
                    "select id, profile_id, text, active, priority, create_date, active_date, days from notes");
        }

        db.execSQL("drop table if exists notes");
        db.execSQL("alter table notes_tmp rename to notes");

        return true;
    }

    /**
     * Counts the sqlite_master entries of type table with that name and returns true only when the
     * count is above zero. The cursor is closed even when the query throws.
     */
    public boolean checkTableExist(SQLiteDatabase db, String tableName) {

        boolean bExist = false;
        Cursor cursor = null;
        try {
            String[] oFields = new String[] {"count(*)"};
            String oSelection = "name = ? and type='table'";
            cursor = db.query("sqlite_master", oFields, oSelection, new String[]{tableName}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0)  {
                bExist = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bExist;
    }
}
