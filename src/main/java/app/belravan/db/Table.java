/*
 * Base class for the database tables. Subclasses supply the table name and the create statement,
 * and they share insert, count, lookup and delete by _id through DBHelper's open database. A null
 * helper makes each shared method return its empty result: -1, 0, null or false.
 */
package app.belravan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Table {

	protected Context mContext;
	protected DBHelper mDbHelper;
	
	protected Table(Context context, DBHelper dbHelper) {
		mContext = context;
		mDbHelper = dbHelper;
	}

	public abstract String getTableName();
	public abstract void create(SQLiteDatabase db);
	public abstract void upgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion);

	public long insertRow(ContentValues cv) {
		// insertOrThrow raises an SQLException on failure instead of returning -1.
		return mDbHelper == null ? -1 : mDbHelper.getDatabase().insertOrThrow(getTableName(), null, cv);
	}

	public int getCount() {
		int iAnswer = 0;
		if(mDbHelper != null) {
			// count(*) always yields one row, so moveToFirst finds it even for an empty table.
			Cursor oCursor = mDbHelper.getDatabase().query(getTableName(), new String[]{"count(*)"}, null, null, null, null, null);
			if(oCursor != null) {
				oCursor.moveToFirst();
				iAnswer = oCursor.getInt(0);
				oCursor.close();
			}
		}
		
		return iAnswer;
	}

	public Cursor getById(long rowId) {
		return mDbHelper == null ? null :
			mDbHelper.getDatabase().query(
				getTableName(), 
				null, 
				"_id = " + rowId, 
				null, null, null, null, "1"
		);
	}

	public boolean delete(long rowId) throws Exception {
		return mDbHelper == null ? false : mDbHelper.getDatabase().delete(getTableName(), "_id = " + rowId, null) > 0;
	}
}
