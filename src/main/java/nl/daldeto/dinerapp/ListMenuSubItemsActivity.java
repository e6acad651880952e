package nl.daldeto.dinerapp;

import android.app.Activity;

/**
 * Lists the menu of a company; a part of the app that is not here.
 */
public class ListMenuSubItemsActivity extends Activity {
}
