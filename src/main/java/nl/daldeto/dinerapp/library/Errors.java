package nl.daldeto.dinerapp.library;

import android.content.Context;

import nl.daldeto.dinerapp.R;

/**
 * Turns an error code of the web service into a message.
 */
public class Errors {

	/**
	 * The string resource named like the code (e.g. R.string.ERR104 for "ERR104"), or the
	 * general R.string.error when there is no such resource.
	 */
	public static String getError(String code, Context context) {
		int id = 0;
		if (code != null && code.length() > 0)
			id = context.getResources().getIdentifier(code, "string", context.getPackageName());
		if (id == 0)
			id = R.string.error;
		return context.getResources().getString(id);
	}
}
