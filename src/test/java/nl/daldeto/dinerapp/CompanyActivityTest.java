/*
 * Tests the company screen against the local web service that AppTest starts, with a signed-in
 * guest and a stored position. A test first changes the service's company JSON through company()
 * where needed, then opens the screen and waits for the load. It then checks views, toasts, the
 * options menu, the request parameters the service recorded and the intents that were started.
 * started() takes the next started intent, so consecutive assertStarted and assertViewed calls
 * check the screens in the order they were launched.
 */
package nl.daldeto.dinerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import nl.daldeto.dinerapp.stubs.SignInStandIn;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CompanyActivityTest extends AppTest {

	/**
	 * Puts companyid and a default title "Company <id>" first, then the extras. A later putExtra
	 * with the same name replaces the value, so open("1", "title", "") opens with an empty title.
	 */
	CompanyActivity open(String companyid, String... extras) throws Exception {
		String[] all = new String[extras.length + 4];
		all[0] = "companyid";
		all[1] = companyid;
		all[2] = "title";
		all[3] = "Company " + companyid;
		System.arraycopy(extras, 0, all, 4, extras.length);
		return open(CompanyActivity.class, all);
	}

	static String text(CompanyActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts: INVISIBLE and GONE both give false, and the parents' visibility is not
	 * checked.
	 */
	static boolean shows(CompanyActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensTheCompanyWithItsRowsBlocksAndLook() throws Exception {
		CompanyActivity a = open("1", "title", "");
		Map<String, String> p = sent("GetCompany");
		// The load sends the guest, the company id, the language and the stored position as
		// longitude, latitude and accuracy: 5.1214, 52.0907 and 20 from AppTest's setLocation,
		// with pos 0.
		assertEquals("guest 1 en 5.1214 52.0907 20 0", p.get("username") + " " + p.get("id") + " " + p.get("lang") + " " + p.get("longi") + " " + p.get("lati") + " " + p.get("accu") + " " + p.get("pos"));
		assertEquals("Eethuis De Gouden Lepel", text(a, R.id.company));
		assertEquals("Lindengracht 12, Oudewater", text(a, R.id.address));
		assertEquals("3421 AB", text(a, R.id.zip));
		assertEquals("Fax: 0348-123457", text(a, R.id.fax));
		assertEquals("Contact: Marieke van Dijk", text(a, R.id.contact));
		assertEquals("info@degoudenlepel.example", text(a, R.id.emailaddress));
		assertEquals("Voorgerecht", text(a, R.id.pretitle));
		assertEquals("Stoofvlees met rode kool", text(a, R.id.head));
		assertEquals("Hangop met kersen", text(a, R.id.post));
		assertTrue(shows(a, R.id.preblock) && shows(a, R.id.headblock) && shows(a, R.id.postblock));
		// the title below comes from the local database, the colours from the load's answer
		assertEquals("Park 1", text(a, R.id.titlebelow));
		assertTrue(shows(a, R.id.titlebelow));
		assertEquals(Color.parseColor("#8B4513"), ((TextView) a.findViewById(R.id.company)).getCurrentTextColor());
		// The second child of the list is expected to be an image view.
		assertTrue(((ViewGroup) a.findViewById(R.id.list)).getChildAt(1) instanceof ImageView);
	}

	@Test
	public void longRentTextShowsItsStartUntilMoreIsTapped() throws Exception {
		String rent = company("1").getString("Descriptionrent");
		CompanyActivity a = open("1");
		// The collapsed rent text is its first 180 characters followed by ".."; this needs a
		// Descriptionrent longer than 180 characters.
		assertEquals(rent.substring(0, 180) + "..", text(a, R.id.descrentlong));
		a.findViewById(R.id.morerent).performClick();
		assertEquals(rent, text(a, R.id.descrentlong));
		assertFalse(shows(a, R.id.morerent));
	}

	@Test
	public void sectionHeadersSwitchTheTextShown() throws Exception {
		CompanyActivity a = open("1");
		// Each section header shows its own text and image and hides those of the other sections,
		// as the assertions after every click check.
		a.findViewById(R.id.desc).performClick();
		assertEquals(company("1").getString("Descriptioncompany"), text(a, R.id.desclong));
		assertTrue(shows(a, R.id.desclong));
		assertFalse(shows(a, R.id.descrentlong) || shows(a, R.id.openingdesc) || shows(a, R.id.image1));
		assertTrue(shows(a, R.id.image9));
		a.findViewById(R.id.price).performClick();
		assertTrue(shows(a, R.id.pricedesc));
		assertFalse(shows(a, R.id.desclong) || shows(a, R.id.image3));
		a.findViewById(R.id.extra).performClick();
		assertTrue(shows(a, R.id.extradesc));
		a.findViewById(R.id.opening).performClick();
		assertTrue(shows(a, R.id.openingdesc));
		assertFalse(shows(a, R.id.extradesc));
		a.findViewById(R.id.descrent).performClick();
		assertEquals(company("1").getString("Descriptionrent"), text(a, R.id.descrentlong));
		assertFalse(shows(a, R.id.openingdesc) || shows(a, R.id.image9));
	}

	@Test
	public void htmlPageReplacesTheSections() throws Exception {
		CompanyActivity a = open("3");
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertTrue(shows(a, R.id.webview));
		// The page is loaded as data, so the shadow's last loadDataWithBaseURL call holds the
		// HTMLPage text itself.
		assertEquals(company("3").getString("HTMLPage"), shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertFalse(shows(a, R.id.company) || shows(a, R.id.options) || shows(a, R.id.buttonpdf));
	}

	@Test
	public void loadErrorsShowTheirMessage() throws Exception {
		// The order matters, because each case keeps the setting of the one before. An unknown id
		// gives ERR101, a bare {} answer gives ERR1000 and a closed port gives no_server. The
		// offline case still points at port 1, so no_internet shows that the connectivity check
		// wins over the failing request.
		open("99");
		assertEquals(text(R.string.ERR101), toast());
		serveOnly("{}");
		open("1");
		assertEquals(text(R.string.ERR1000), toast());
		System.setProperty("dinerapp.service", "http://127.0.0.1:1/");
		open("1");
		assertEquals(text(R.string.no_server), toast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open("1");
		assertEquals(text(R.string.no_internet), toast());
	}

	@Test
	public void ownPagesAndLinksOpenInsteadAndClose() throws Exception {
		// Linkpage is set with spaces around it; the extra expected below has them trimmed.
		company("1").put("Linkuse", "true").put("Linkpage", " https://lepel.example/page ").put("Linkpagewifi", "https://wifi.lepel.example/").put("Wifissid", "Lepel");
		CompanyActivity a = open(CompanyActivity.class, "companyid", "1", "title", "De Lepel");
		assertStarted(WebActivity.class, "title", "De Lepel", "link", "https://lepel.example/page", "linkwifi", "https://wifi.lepel.example/", "wifissid", "Lepel");
		// A company with its own page opens WebActivity and closes itself.
		assertTrue(a.isFinishing());
		company("1").put("Linkpage", "").put("Linkrent", "www.lepel.example");
		assertTrue(open("1").isFinishing());
		assertViewed("http://www.lepel.example");
	}

	@Test
	public void reserveOrShowmenuOpensTheMenuOrTheInteraction() throws Exception {
		company("1").put("Showmenu", "true");
		// With Showmenu true and a catid, the screen hands over to InteractionActivity and closes,
		// passing catid on as subcat.
		assertTrue(open("1", "catid", "12").isFinishing());
		assertStarted(InteractionActivity.class, "unit", "table", "id", "7", "desc", "Kies een tafel en een tijd.", "subcat", "12", "reserve", "true");
		// Puts on the service's company stay for the rest of the test. Here Showmenu goes back to
		// false, and a single subitem with Menu true sends the reservation to the menu list.
		company("1").put("Showmenu", "false").put("Subitem", new JSONArray("[{\"Menu\":\"true\",\"Unit\":\"\",\"Id\":\"1\"}]"));
		open("1", "reserve", "true", "catid", "12", "tablenr", "4");
		assertStarted(ListMenuSubItemsActivity.class, "first", "true", "showchange", "true", "catid", "12", "tablenr", "4");
		company("1").put("LinkMenu", "menu.html");
		open("1", "reserve", "true");
		// A relative LinkMenu is resolved against the service base.
		assertViewed(service.baseUrl() + "menu.html");
		// no subitem to go to: the company itself shows
		company("2").put("Showmenu", "true");
		assertEquals("Pannenkoekenhuis Het Molenwiek", text(open("2"), R.id.company));
	}

	@Test
	public void contactIconsOpenWebsiteDialerRouteAndPhotos() throws Exception {
		CompanyActivity a = open("1");
		a.findViewById(R.id.web).performClick();
		assertViewed("http://www.degoudenlepel.example");
		a.findViewById(R.id.phone).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0348-123456", dial.getDataString());
		a.findViewById(R.id.nav).performClick();
		// The route runs from the stored own position, latitude first, to the company's position.
		assertViewed("http://maps.google.com/maps?saddr=52.0907,5.1214&daddr=52.0245,4.8693");
		a.findViewById(R.id.photo).performClick();
		// The photos extra is the whole Photos array as JSON text, which is how
		// FullScreenViewActivity reads it.
		assertStarted(FullScreenViewActivity.class, "photos", company("1").getJSONArray("Photos").toString());
	}

	@Test
	public void iconsWithoutDataDoNothing() throws Exception {
		// A blank website and an empty phone count as absent, and the phone icon falls back to
		// Mobile.
		company("2").put("Website", " ").put("Phone", "").put("Mobile", "06-11112222");
		CompanyActivity a = open("2");
		a.findViewById(R.id.web).performClick();
		a.findViewById(R.id.photo).performClick();
		// A null here means neither the website icon nor the photo icon started anything.
		assertNull(started());
		a.findViewById(R.id.phone).performClick();
		assertEquals("tel:06-11112222", started().getDataString());
	}

	@Test
	public void photosCrossFadeAndOpenTheViewer() throws Exception {
		final CompanyActivity a = open("1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each check lets 500 ms of main-looper time pass, until the company image holds a
				// TransitionDrawable, which is the cross-fade.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return a.imageCompany.getDrawable() instanceof TransitionDrawable;
			}
		});
		a.findViewById(R.id.imageCompany).performClick();
		assertStarted(FullScreenViewActivity.class, "photos", company("1").getJSONArray("Photos").toString());
		JSONArray seven = new JSONArray();
		for (int i = 0; i < 7; i++)
			seven.put(new JSONObject().put("Text", "images/photo" + (i % 3 + 1) + ".png"));
		company("1").put("Photos", seven);
		assertEquals(5, open("1").picas.size());
		// photos that can't be fetched are tried again after a pause, not in a busy loop
		company("1").put("Photos", new JSONArray("[{\"Text\":\"images/none1.png\"},{\"Text\":\"images/none2.png\"}]"));
		open("1");
		// Running ten queued main-looper tasks must move the clock by at least 500 ms, so photos
		// that fail are retried after a delay.
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(SystemClock.uptimeMillis() - start >= 500);
	}

	/**
	 * Catches the map from the fragment's async callback, which runs only once the main looper is
	 * idled; the result is null if the map is not ready.
	 */
	GoogleMap map(CompanyActivity a) {
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) a.getFragmentManager().findFragmentById(R.id.google)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	@Test
	public void mapMarksTheCompanyAndTheOwnPlace() throws Exception {
		GoogleMap map = map(open("2"));
		// Marker 0 is the company and marker 1 is the own place; the camera zoom is fitted to
		// both, above 5 and at most 15.
		assertEquals("Het Molenwiek", map.getMarkers().get(0).getTitle());
		assertEquals(new LatLng(52.312, 5.148), map.getMarkers().get(0).getPosition());
		assertEquals(text(R.string.myplace), map.getMarkers().get(1).getTitle());
		assertEquals(new LatLng(52.0907, 5.1214), map.getMarkers().get(1).getPosition());
		assertTrue(map.getCameraPosition().zoom > 5 && map.getCameraPosition().zoom <= 15);
		// without an own position the park stands in; markers close together keep zoom 15
		company("2").put("LatCompany", "52.3121").put("LongiCompany", "5.1481");
		// A position of zeros counts as none. Marker 1 then carries the park name from the local
		// database, at the company's changed position, and the two markers in one spot give a zoom
		// of exactly 15.
		SignInStandIn.setLocation(app, "0", "0", "0");
		map = map(open("2"));
		assertEquals("Park 1", map.getMarkers().get(1).getTitle());
		assertEquals(new LatLng(52.3121, 5.1481), map.getMarkers().get(1).getPosition());
		assertEquals(15, map.getCameraPosition().zoom, 0);
		// no own position stored yet
		SignInStandIn.setLocation(app, "", "", "");
		assertEquals("Park 1", map(open("2")).getMarkers().get(1).getTitle());
	}

	/**
	 * Clicks the action button, types the code into the dialog's EditText, confirms, and waits for
	 * the answer.
	 */
	void enterCode(CompanyActivity a, String code) throws Exception {
		a.findViewById(R.id.buttonAction).performClick();
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(code);
		confirm();
	}

	@Test
	public void actionCodeUnsubscribesOnlyWithTheRightCode() throws Exception {
		CompanyActivity a = open("1");
		assertEquals("Actie", text(a, R.id.buttonAction));
		enterCode(a, "9999");
		// A wrong code shows ERR104 and leaves the screen open; the right code, sent as code to
		// GetUnsubscribe, unsubscribes and closes the screen.
		assertEquals(text(R.string.ERR104), toast());
		assertFalse(a.isFinishing());
		enterCode(a, "1234");
		assertEquals("1234", sent("GetUnsubscribe").get("code"));
		assertEquals(text(R.string.unsubscribesuccess), toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void activeSwitchStoresTheNewState() throws Exception {
		CompanyActivity a = open("1");
		Switch toggle = (Switch) a.findViewById(R.id.toggleactive);
		assertTrue(shows(a, R.id.changeactive));
		assertTrue(toggle.isChecked());
		// Unchecking sends active=false, and the service's company changes to match.
		toggle.setChecked(false);
		settle();
		assertEquals("false", sent("GetChangeActive").get("active"));
		assertEquals(text(R.string.editsaved), toast());
		assertEquals("false", company("1").getString("Active"));
	}

	@Test
	public void favouriteIsAddedAndRemoved() throws Exception {
		CompanyActivity a = open("2");
		// The remove item exists only when the screen is opened with favitems set to true.
		assertNull(menu(a).findItem(R.id.deletefav));
		shadowOf(a).clickMenuItem(R.id.action_favcompany);
		settle();
		assertEquals(text(R.string.favitem), toast());
		assertTrue(service.isFavourite("guest", "2"));
		a = open("2", "favitems", "true");
		shadowOf(a).clickMenuItem(R.id.deletefav);
		settle();
		assertEquals(text(R.string.deleteditem), toast());
		assertFalse(service.isFavourite("guest", "2"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void editMenuOpensTheEditorOnlyForEditors() throws Exception {
		CompanyActivity a = open("1");
		// A guest gets no edit item, and the company menu asks for a change: type 1 here, and type
		// 2 for the rent item opened with headcatid 57 and Changeactive true.
		assertNull(menu(a).findItem(R.id.edit));
		shadowOf(a).clickMenuItem(R.id.action_company);
		assertStarted(ModificationActivity.class, "compid", "1", "type", "1");
		company("4").put("Changeactive", "true");
		shadowOf(open("4", "headcatid", "57")).clickMenuItem(R.id.action_company);
		assertStarted(ModificationActivity.class, "compid", "4", "type", "2");
		signIn("admin", "1");
		a = open("1");
		assertTrue(menu(a).findItem(R.id.delete).isVisible());
		shadowOf(a).clickMenuItem(R.id.edit);
		// The editor gets the loaded fields, with the price as shown text using a comma and the
		// first photo as a full URL.
		assertStarted(EditItem.class, "compid", "1", "title", "Eethuis De Gouden Lepel", "pr", "24,50", "posttitle", "Nagerecht", "photo", service.baseUrl() + "images/photo1.png");
	}

	/**
	 * Presses at (100, 100), moves to (x, y) and lifts there; with (100, 100) nothing moves.
	 */
	void tap(View button, int x, int y) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	View floatingButton(CompanyActivity a) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list);
		// The floating button is the last child of the list.
		return list.getChildAt(list.getChildCount() - 1);
	}

	@Test
	public void adminsEditButtonEditsOrAsksForAChange() throws Exception {
		signIn("admin", "1");
		// For an admin a tap opens the editor, but for a sponsored company it asks for a change
		// instead.
		tap(floatingButton(open("1")), 100, 100);
		assertStarted(EditItem.class, "compid", "1");
		company("1").put("Sponsored", "true");
		tap(floatingButton(open("1")), 100, 100);
		assertStarted(ModificationActivity.class, "compid", "1", "type", "1");
	}

	@Test
	public void deleteAsksThenDeletesAndReturnsToTheStart() throws Exception {
		signIn("admin", "1");
		shadowOf(open("1")).clickMenuItem(R.id.delete);
		assertEquals(text(R.string.suredelete), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// After confirming, the screen returns to MainActivity and the company is gone from the
		// service data.
		confirm();
		assertEquals(text(R.string.deleteditem), toast());
		assertStarted(MainActivity.class);
		assertFalse(service.data().getJSONObject("Companies").has("1"));
	}

	@Test
	public void pdfAndHistoryButtons() throws Exception {
		CompanyActivity a = open("1");
		assertEquals("Menukaart", text(a, R.id.buttonpdf));
		a.findViewById(R.id.buttonpdf).performClick();
		// The PDF button views the relative document path, resolved against the service base.
		assertViewed(service.baseUrl() + "docs/menu.pdf");
		a.findViewById(R.id.buttonhistory).performClick();
		assertStarted(ListActivity.class, "title", "Geschiedenis", "catid", "4", "companyid", "1", "headcatid", "57");
	}

	@Test
	public void interactionGoesWhereTheSubitemsSay() throws Exception {
		CompanyActivity a = open("1");
		View button = a.findViewById(R.id.buttonInterAction);
		assertEquals("Afmelden", text(a, R.id.buttonInterAction));
		button.performClick();
		assertStarted(InteractionActivity.class, "unit", "table", "id", "7", "title", "Company 1");
		CompanyActivity.companyHash.put("Subitem", new JSONArray());
		button.performClick();
		assertStarted(InteractionActivity.class, "unit", "", "id", "0");
		CompanyActivity.companyHash.put("Subitem", new JSONArray("[{\"Menu\":\"true\"}]"));
		button.performClick();
		assertStarted(ListMenuSubItemsActivity.class, "first", "true");
		CompanyActivity.companyHash.put("Subitem", new JSONArray("[{\"Menu\":\"false\"},{\"Menu\":\"true\"}]"));
		button.performClick();
		assertStarted(ListSubItemsActivity.class);
		CompanyActivity.companyHash.remove("Subitem");
		button.performClick();
		assertStarted(InteractionActivity.class, "unit", "", "id", "0");
		CompanyActivity.companyHash.put("Linkrent", "lepel.example/huur");
		button.performClick();
		assertViewed("http://lepel.example/huur");
	}

	@Test
	public void floatingButtonDragsAndTaps() throws Exception {
		CompanyActivity a = open("1");
		View button = floatingButton(a);
		tap(button, 40, 60);
		assertNull(started());
		// The drag moves the button's left margin by the finger's offset from the press, added to
		// width - width / 5 - 15, and starts nothing. With a width of 1000 that is 40 - 100 + 1000
		// - 200 - 15 = 725.
		assertEquals(40 - 100 + a.width - a.width / 5 - 15, ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin);
		// A one-pixel move still counts as a tap.
		tap(button, 101, 99);
		assertStarted(InteractionActivity.class, "unit", "table", "id", "7");
	}

	@Test
	public void backAsksFirstWhenAnOrderIsPending() throws Exception {
		CompanyActivity a = open("1");
		// A stored num of 2 marks a pending order, so back asks before closing.
		a.getSharedPreferences("order", Context.MODE_PRIVATE).edit().putInt("num", 2).commit();
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(text(R.string.order_delete), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		assertTrue(a.isFinishing());
		// Opened again, the screen closes at once on back, because no pending order holds it up
		// any more.
		a = open("1");
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rentItemLoadsFromMyRentWithItsTitleRows() throws Exception {
		CompanyActivity a = open("4", "headcatid", "57");
		// The rent item, opened with headcatid, loads through GetMyRent with its id and shows the
		// title and subtitle rows.
		assertEquals("4", sent("GetMyRent").get("id"));
		assertEquals(company("4").getString("Title"), text(a, R.id.title));
		assertEquals(company("4").getString("Subtitle"), text(a, R.id.subtitle));
		assertTrue(shows(a, R.id.title) && shows(a, R.id.subtitle));
	}

	@Test
	public void tabletInPortraitAsksForLandscape() throws Exception {
		// A portrait tablet screen opened with the landscape extra requests landscape and sends no
		// request at all.
		RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp-port");
		CompanyActivity a = open("1", "landscape", "true");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertTrue(service.requests.isEmpty());
	}
}
