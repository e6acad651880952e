// Launcher of the app on this machine: Robolectric is its host in place of a phone. It starts the
// web service stand-in, signs a user in, stores a location fix, starts MainActivity and prints what
// the screen shows. Not part of the test run; see the README for its options.
package nl.daldeto.dinerapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import nl.daldeto.dinerapp.CompanySmallActivity;
import nl.daldeto.dinerapp.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	Application app;
	Activity activity;
	int toasts, dialogs;

	@Test
	public void start() throws Exception {
		ServiceStandIn service = ServiceStandIn.start(Integer.getInteger("app.port", 0));
		System.setProperty("dinerapp.service", service.baseUrl());
		app = RuntimeEnvironment.getApplication();
		String username = System.getProperty("app.user", "guest");
		JSONObject user = service.data().getJSONObject("Users").getJSONObject(username);
		String company = System.getProperty("app.company", user.getString("companyid"));
		String parc = service.data().getJSONObject("Companies").getJSONObject(company).getJSONObject("Company").getString("Companyname");
		SignInStandIn.signIn(app, username, user.getString("lang"), user.getString("isadmin"), company, parc);
		SignInStandIn.setLocation(app, System.getProperty("app.lati", "52.0907"), System.getProperty("app.longi", "5.1214"), "20");

		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		String small = System.getProperty("app.small");
		if (small != null)
			next = new Intent(app, CompanySmallActivity.class).putExtra("companyid", small).putExtra("title", System.getProperty("app.title", ""));
		for (String extra : System.getProperty("app.extras", "").split(","))
			if (extra.contains("="))
				next.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		if (System.getProperty("app.qualifiers") != null)
			RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers"));
		System.out.println("== open " + describe(next));
		// As on a phone, the screen and its menu are up before the load answers.
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().visible().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held)
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		settle(3000);
		print();
		for (String step : System.getProperty("app.click", "").split(",")) {
			if (step.isEmpty())
				continue;
			System.out.println("== " + step);
			if (step.startsWith("menu:"))
				activity.onOptionsItemSelected(menu().findItem(id(step.substring(5))));
			else if (step.startsWith("type:"))
				((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(step.substring(5));
			else if (step.equals("ok"))
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			else if (step.equals("back"))
				activity.onBackPressed();
			else
				activity.findViewById(id(step)).performClick();
			settle(2000);
			print();
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		String file = System.getProperty("app.shot", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + file);
		service.stop();
	}

	// The screen's own options menu, as onCreateOptionsMenu kept it
	Menu menu() throws Exception {
		Field field = activity.getClass().getDeclaredField("menu");
		field.setAccessible(true);
		return (Menu) field.get(activity);
	}

	int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	void settle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	void print() throws Exception {
		System.out.println("title: " + activity.getTitle() + (activity.isFinishing() ? " (closed)" : ""));
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			System.out.println("asks for landscape orientation");
		texts(activity.getWindow().getDecorView());
		Menu menu = menu();
		for (int i = 0; menu != null && i < menu.size(); i++)
			System.out.println("menu: " + menu.getItem(i).getTitle() + " [" + app.getResources().getResourceEntryName(menu.getItem(i).getItemId()) + "]");
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
			Dialog d = ShadowDialog.getShownDialogs().get(dialogs);
			if (d instanceof AlertDialog && d.isShowing())
				System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage());
		}
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			System.out.println("started: " + describe(i));
	}

	void texts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(v.getClass().getSimpleName().toLowerCase() + ": " + ((TextView) v).getText());
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null)
			System.out.println("web page: " + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i));
	}

	String describe(Intent i) {
		String s = i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData();
		if (i.getFlags() != 0)
			s += " flags=0x" + Integer.toHexString(i.getFlags());
		if (i.getExtras() != null)
			for (String key : i.getExtras().keySet())
				s += " " + key + "=" + i.getExtras().get(key);
		return s;
	}
}
