/*
 * Keeps one row per library in a SQLite table named resource, keyed by id, with name, version,
 * file path and creation time. open() must run before fetchResourceById or createResource, because
 * both use the db field that open() fills and would throw NullPointerException before it. Rows are
 * read back into ResourceTO objects and written from the ContentValues that ResourceTO builds.
 */
package cn.brivalio.middleware.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.brivalio.middleware.model.ResourceTO;

/**
 * 已下载库的记录表
 */
public class DatabaseUtil extends SQLiteOpenHelper {
	private SQLiteDatabase db;

	public DatabaseUtil(Context ctx) {
		super(ctx, "brivalio.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE resource (id INTEGER PRIMARY KEY, name TEXT, version INTEGER, filePath TEXT, createdDate INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	public ResourceTO fetchResourceById(Long id) {
		Cursor c = db.query("resource", new String[] { "name", "version", "filePath", "createdDate" },
				"id = ?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// The id is not among the selected columns, so the argument is reused; indexes 0 to 3
			// follow the projection order above.
			ResourceTO to = new ResourceTO(id);
			to.setName(c.getString(0));
			to.setVersion(c.getLong(1));
			to.setFilePath(c.getString(2));
			to.setCreatedDate(c.getLong(3));
			return to;
		} finally {
			c.close();
		}
	}

	// 按id插入或替换
	public void createResource(ContentValues values) {
		// SQLiteDatabase.replace returns -1 on error instead of throwing, and that result is
		// dropped here.
		db.replace("resource", null, values);
	}
}
