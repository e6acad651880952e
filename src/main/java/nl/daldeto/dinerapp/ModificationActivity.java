package nl.daldeto.dinerapp;

import android.app.Activity;

/**
 * Asks for a change to a company that the user may not edit; a part of the app that is not here.
 */
public class ModificationActivity extends Activity {
}
