/*
 * Robolectric tests for CompanySmallActivity: each test opens the page through open with a company
 * id and a title as intent extras, then checks the request recorded by sent, the texts and views
 * on the page, or the activity a click or touch starts. The inherited helpers (open, sent,
 * company, toast, started and the assert methods) supply the test service and the records these
 * checks read.
 */
package nl.daldeto.dinerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class CompanySmallActivityTest extends AppTest {

	/**
	 * Extras are passed as a flat name, value, name, value array: companyid and title come first,
	 * then more is copied in unchanged, so open("1", "Mijn titel", "pos", "3") gives {companyid,
	 * 1, title, Mijn titel, pos, 3}.
	 */
	CompanySmallActivity open(String id, String title, String... more) throws Exception {
		String[] extras = new String[4 + more.length];
		extras[0] = "companyid";
		extras[1] = id;
		extras[2] = "title";
		extras[3] = title;
		System.arraycopy(more, 0, extras, 4, more.length);
		return open(CompanySmallActivity.class, extras);
	}

	/**
	 * A missing id gives a NullPointerException and a view that is not a TextView gives a
	 * ClassCastException, so a wrong id fails the test instead of comparing empty text.
	 */
	static String shown(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The down event is at time 0 and the up event at time 10 ms; the same down and up point makes
	 * a tap, and a different up point makes a drag of that distance.
	 */
	static void touch(View view, float x, float y, float upX, float upY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	/** The load sends the user, the id and the stored fix; the page shows the company and the title extra. */
	@Test
	public void opensSmallPage() throws Exception {
		View page = open("1", "Mijn titel", "pos", "3").getWindow().getDecorView();
		// The whole toString is compared, so this check depends on the order in which the recorded
		// map lists its keys as well as on each value.
		assertEquals("{username=guest, id=1, lang=en, longi=5.1214, lati=52.0907, accu=20, pos=3}", sent("GetCompany").toString());
		JSONObject company = company("1");
		assertEquals(company.getString("Title"), shown(page, R.id.title));
		assertEquals(company.getString("Subtitle"), shown(page, R.id.subtitle));
		assertEquals(company.getString("Descriptionrent"), shown(page, R.id.descrentlong));
		assertEquals(View.VISIBLE, page.findViewById(R.id.descrent).getVisibility());
		assertEquals("Mijn titel", shown(page, R.id.titlebelow));
	}

	/** An empty title comes from the local database, "0" from the company; headcatid 57 asks GetMyRent. */
	@Test
	public void titleAndEndpointBranches() throws Exception {
		assertEquals("Park 1", shown(open("1", "").getWindow().getDecorView(), R.id.titlebelow));
		View rent = open("4", "0", "headcatid", "57").getWindow().getDecorView();
		// Only the id of the GetMyRent request is checked here, not its other parameters.
		assertEquals("4", sent("GetMyRent").get("id"));
		assertEquals(company("4").getString("Title"), shown(rent, R.id.titlebelow));
	}

	/** A company with an HTML page shows it in the web view instead of the title. */
	@Test
	public void showsHtmlPage() throws Exception {
		CompanySmallActivity page = open("3", "Zee");
		WebView web = page.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The shadow records only loadDataWithBaseURL calls, so the page must hand its HTML to the
		// web view that way for this check to see it.
		assertEquals(company("3").getString("HTMLPage"), shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, page.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.imageCompany).getVisibility());
	}

	/** Error code, unreadable answer, no server and no network each give their message. */
	@Test
	public void showsLoadErrors() throws Exception {
		open("99", "x");
		assertEquals(text(R.string.ERR101), toast());
		serveOnly("{}");
		open("1", "x");
		assertEquals(text(R.string.ERR1000), toast());
		// Binding to port 0 gets a free port and closing it at once leaves a port where nothing
		// listens, so the connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		System.setProperty("dinerapp.service", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		open("1", "x");
		assertEquals(text(R.string.no_server), toast());
		// Each step keeps the settings of the steps before it, so the service still points at the
		// closed port here; expecting no_internet means the missing network is reported ahead of
		// the unreachable server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open("1", "x");
		assertEquals(text(R.string.no_internet), toast());
	}

	/** The PDF, history and action buttons open their targets. */
	@Test
	public void buttonsOpenTheirTargets() throws Exception {
		CompanySmallActivity page = open("1", "Lepel");
		Button pdf = page.findViewById(R.id.buttonpdf);
		assertEquals("Menukaart", pdf.getText().toString());
		pdf.performClick();
		assertViewed(service.baseUrl() + "docs/menu.pdf");
		page.findViewById(R.id.buttonhistory).performClick();
		// catid and headcatid are not among the extras given to open.
		assertStarted(ListActivity.class, "title", "Geschiedenis", "catid", "4", "companyid", "1", "headcatid", "57");
		Button action = page.findViewById(R.id.buttonInterAction);
		assertEquals("Afmelden", action.getText().toString());
		action.performClick();
		assertStarted(InteractionActivity.class, "unit", "table", "id", "7");
	}

	/** A tap on the floating button acts like the action button; a drag starts nothing. */
	@Test
	public void floatingButtonTapActsDragDoesNot() throws Exception {
		ViewGroup list = open("1", "Lepel").findViewById(R.id.list);
		// The floating button is taken as the list's last child, so it must be added after every
		// other child of the list.
		View fly = list.getChildAt(list.getChildCount() - 1);
		touch(fly, 100, 100, 100, 100);
		assertStarted(InteractionActivity.class, "unit", "table", "id", "7");
		// The up point is 200 px below the down point.
		touch(fly, 100, 100, 100, 300);
		assertNull(started());
	}

	/** A photo tap opens the viewer with all photos; at most five slide, cross-fading. */
	@Test
	public void photosOpenViewerAndSlide() throws Exception {
		JSONArray photos = new JSONArray();
		for (int i = 0; i < 7; i++)
			photos.put(new JSONObject().put("Text", "images/photo" + (i % 3 + 1) + ".png"));
		company("1").put("Photos", photos);
		CompanySmallActivity page = open("1", "Lepel");
		assertEquals(5, page.picas.size());
		ImageView image = page.findViewById(R.id.imageCompany);
		image.performClick();
		// The viewer gets all seven photos, as the same JSON text, even though picas holds five.
		assertStarted(FullScreenViewActivity.class, "photos", photos.toString());
		long end = System.currentTimeMillis() + 10000;
		// Each round sleeps 10 ms of real time to give other threads time and then advances the
		// main looper 50 ms to run what they posted; the loop fails after 10 seconds of wall-clock
		// time.
		while (!(image.getDrawable() instanceof TransitionDrawable)) {
			assertTrue("no cross-fade", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Back closes the page. */
	@Test
	public void backClosesPage() throws Exception {
		CompanySmallActivity page = open("2", "Molen");
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}
}
