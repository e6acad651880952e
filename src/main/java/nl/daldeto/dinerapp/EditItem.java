package nl.daldeto.dinerapp;

import android.app.Activity;

/**
 * Edits the fields of a company; a part of the app that is not here.
 */
public class EditItem extends Activity {
}
