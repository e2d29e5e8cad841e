// A small working replacement of the AndBase library's AbDBHelper, with only the members this app
// calls. Its one caller (data/Database) passes no model classes, so no table is made for any.
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens (and makes, the first time) the database file with the given name and version.
 */
public class AbDBHelper extends SQLiteOpenHelper {

	public AbDBHelper(Context context, String name, CursorFactory factory, int version,
			Class<?>[] modelClasses) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
