package nl.daldeto.dinerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import nl.daldeto.dinerapp.stubs.ServiceStandIn;
import nl.daldeto.dinerapp.stubs.SignInStandIn;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app against the web service stand-in on a free port, with a signed-in guest. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ServiceStandIn service;
	HttpServer own;
	Application app;

	@Before
	public void startApp() throws Exception {
		service = ServiceStandIn.start(0);
		System.setProperty("dinerapp.service", service.baseUrl());
		app = RuntimeEnvironment.getApplication();
		// Writes the shipped settings; without the launcher's action it opens nothing.
		Robolectric.buildActivity(MainActivity.class).create();
		signIn("guest", "1");
		SignInStandIn.setLocation(app, "52.0907", "5.1214", "20");
	}

	@After
	public void stopService() {
		service.stop();
		if (own != null)
			own.stop(0);
	}

	void signIn(String username, String companyid) throws Exception {
		JSONObject user = service.data().getJSONObject("Users").getJSONObject(username);
		SignInStandIn.signIn(app, username, user.getString("lang"), user.getString("isadmin"), companyid, "Park " + companyid);
	}

	/** The stand-in's company, to change before the screen loads it. */
	JSONObject company(String id) throws Exception {
		return service.data().getJSONObject("Companies").getJSONObject(id).getJSONObject("Company");
	}

	/** Opens the screen with the extras given as name, value pairs and waits for its load. */
	<T extends Activity> T open(Class<T> screen, String... extras) throws Exception {
		Intent intent = new Intent(app, screen);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		// As on a phone, the screen and its options menu are shown before the load answers.
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held)
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		settle();
		return activity;
	}

	/** Waits until no progress dialog shows, that is until the last request has been answered. */
	void settle() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog == null || !dialog.isShowing();
			}
		});
	}

	void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Points the app at a server of its own that answers every request with body. */
	void serveOnly(final String body) throws Exception {
		HttpServer server = own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, body.length());
				exchange.getResponseBody().write(body.getBytes());
				exchange.close();
			}
		});
		server.start();
		System.setProperty("dinerapp.service", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** The parameters of the last request to the service's endpoint. */
	Map<String, String> sent(String endpoint) {
		for (int i = service.requests.size() - 1; i >= 0; i--)
			if (service.requests.get(i).path.equals(endpoint))
				return service.requests.get(i).params;
		throw new AssertionError(endpoint + " was not called");
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String text(int id) {
		return app.getString(id);
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	void assertStarted(Class<?> screen, String... extras) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2)
			assertEquals(extras[i], extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
	}

	void assertViewed(String uri) {
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	/** The options menu that the screen keeps from onCreateOptionsMenu. */
	static Menu menu(Activity activity) throws Exception {
		Field field = activity.getClass().getDeclaredField("menu");
		field.setAccessible(true);
		return (Menu) field.get(activity);
	}

	void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}
}
