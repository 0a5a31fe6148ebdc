/*
 * Gives table-specific DAOs a shared way to insert, delete, list, count and look up rows in the
 * table named by getTableName. Each data method first rebuilds dbHelper if close has cleared it,
 * then opens a database into the shared db field, so a DAO can be used again after close.
 */
package fr.landato.sleep.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class BaseDAO {

	protected Context context = null;
	protected DBHelper dbHelper = null;
	protected SQLiteDatabase db = null;

	/**
	 * Subclasses return the table every query targets; getCursor also needs it to have an id
	 * column.
	 */
	abstract public String getTableName();

	public BaseDAO(Context context) {
		super();
		this.dbHelper = new DBHelper(context);
		this.context = context;
		
	}

	public void insert(String field, String value) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(field, value);
		db.insert(getTableName(), null, cv);
	}

	public void delete(String field, String value) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + getTableName() + " where " + field
				+ " = ?", new String[] { value });
	}
	public void deleteAll() {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM " + getTableName());
	}

	/**
	 * Returns all rows, highest id first; the caller owns the cursor and must close it.
	 */
	public Cursor getCursor() {
		Log.d("getCursor: ", getTableName());
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery(" select * from " + getTableName() + " order by id desc", null);
		return c;
	}

	/**
	 * Counts by walking the whole getCursor result; an empty table yields 0.
	 */
	public int getCount() {
		int count = 0;
		Cursor c = getCursor();
		if(c == null) {
			return count;
		}else {
			while(c.moveToNext()){
				if(c.isClosed()) {
					break;
				}
				count++;
			}
			c.close();
		}
		return count;
	}

	


	/**
	 * Only value is bound as a parameter, while field and table name are joined into the SQL text;
	 * returns true when at least one row matches.
	 */
	public boolean has(String field, String value) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		db = dbHelper.getReadableDatabase();
		String sql = "select " + field + " from " + getTableName()+" WHERE "+field+"=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(value) });
		int result = 0;
		while(c.moveToNext()){
			result++;
		}
		if (c != null) {
			c.close();
		}
		return result != 0;
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

}
