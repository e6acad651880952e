package nl.daldeto.dinerapp;

import android.app.Activity;

/**
 * Lists the items of a category, such as a company's history; a part of the app that is not here.
 */
public class ListActivity extends Activity {
}
