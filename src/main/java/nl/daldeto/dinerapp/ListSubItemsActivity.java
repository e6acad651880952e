package nl.daldeto.dinerapp;

import android.app.Activity;

/**
 * Lists the sub-items of a company; a part of the app that is not here.
 */
public class ListSubItemsActivity extends Activity {
}
