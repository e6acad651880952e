/*
 * Keeps the signed-in user and the known parcs in a local SQLite database. Each getter opens the
 * database through the helper, which creates both tables on first use, reads at most one row and
 * returns it as a map that is empty when no row matches.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Local database with the signed-in user (table login) and the known parcs (table parcs).
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "dinerapp";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE login (username TEXT, lang TEXT, isadmin TEXT, companyid TEXT)");
		db.execSQL("CREATE TABLE parcs (id TEXT PRIMARY KEY, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables, so the stored sign-in and the parcs are lost until
		// they are written again.
		db.execSQL("DROP TABLE IF EXISTS login");
		db.execSQL("DROP TABLE IF EXISTS parcs");
		onCreate(db);
	}

	/** The signed-in user (username, lang, isadmin, companyid); empty when there is none. */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		// The limit "1" reads only the first row, even when login holds several; a null column
		// still puts its key, with a null value.
		Cursor cursor = db.query("login", new String[] { "username", "lang", "isadmin", "companyid" },
				null, null, null, null, null, "1");
		try {
			if (cursor.moveToFirst()) {
				user.put("username", cursor.getString(0));
				user.put("lang", cursor.getString(1));
				user.put("isadmin", cursor.getString(2));
				user.put("companyid", cursor.getString(3));
			}
		} finally {
			cursor.close();
		}
		return user;
	}

	/** The parc with this id (id, name); empty when there is none. */
	public HashMap<String, Object> getParcWithId(String id) {
		HashMap<String, Object> parc = new HashMap<String, Object>();
		SQLiteDatabase db = getReadableDatabase();
		// The id is bound as an argument, not pasted into the SQL; as the primary key it matches
		// at most one row.
		Cursor cursor = db.query("parcs", new String[] { "id", "name" }, "id = ?",
				new String[] { id }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				parc.put("id", cursor.getString(0));
				parc.put("name", cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return parc;
	}
}
