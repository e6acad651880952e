/*
 * Starts MainActivity with empty SETTINGS preferences and checks that it opens CompanyActivity for
 * company 1 and stores the header logo and height; a second start with FLAG_ACTIVITY_CLEAR_TOP
 * must start nothing.
 */
package nl.daldeto.dinerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void startWritesTheSettingsAndOpensTheUsersCompany() throws Exception {
		// commit writes synchronously, so the later reads see only what this start stored.
		app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().clear().commit();
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertStarted(CompanyActivity.class, "companyid", "1", "title", "");
		assertEquals("images/logo.png", app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("logoheader", null));
		assertEquals(8, app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getInt("heightheader", 0));
		// back here after a delete, it does not open the company again
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
		assertNull(started());
	}
}
