// Stand-in for the app's login and location tracking: puts a signed-in user and a position
// where the screens read them (DatabaseHandler's database, SharedPreferences "Location").
package nl.daldeto.dinerapp.stubs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import nl.daldeto.dinerapp.library.DatabaseHandler;

public class SignInStandIn {
	private SignInStandIn() {
	}

	public static void signIn(Context context, String username, String lang, String isadmin, String companyid, String parcName) {
		DatabaseHandler handler = new DatabaseHandler(context);
		SQLiteDatabase db = handler.getWritableDatabase();
		db.delete("login", null, null);
		db.delete("parcs", null, null);
		db.execSQL("INSERT INTO login (username, lang, isadmin, companyid) VALUES (?,?,?,?)", new Object[] { username, lang, isadmin, companyid });
		db.execSQL("INSERT INTO parcs (id, name) VALUES (?,?)", new Object[] { companyid, parcName });
		handler.close();
	}

	public static void setLocation(Context context, String lati, String longi, String accu) {
		context.getSharedPreferences("Location", Context.MODE_PRIVATE).edit()
				.putString("Lati", lati).putString("Longi", longi).putString("Accu", accu).commit();
	}
}
