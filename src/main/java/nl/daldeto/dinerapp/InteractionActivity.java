package nl.daldeto.dinerapp;

import android.app.Activity;

/**
 * Places an order or reservation for one unit of a company; a part of the app that is not here.
 */
public class InteractionActivity extends Activity {
}
