/*
 * Loads one company from a web service and shows it as a detail screen. onCreate reads the intent
 * extras and the stored position, then starts AttemptLoadCompany, which fills the static
 * companyHash on a background thread. Its onPostExecute either forwards to another screen (web
 * page, link, menu or interaction) and finishes, or calls setupView. setupView renders either an
 * HTML page in a WebView or native sections whose headers act like tabs: opening one section hides
 * the others, steered by the descVis, openVis, pricVis, extrVis and rentVis flags. Pictures cycle
 * in the slider runnable, the map and route come through onMapReady, ReadTask and ParserTask, and
 * further AsyncTasks send active, favourite, delete and unsubscribe requests, all sharing the one
 * pDialog field.
 */
package nl.daldeto.dinerapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.HttpConnection;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderGet;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.PathJSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen shows one company from the shared companyHash, either as an HTML page or as native
 * sections with tab-like headers. Values are compared as text, and both "" and "null" mean absent.
 * Deprecation covers setBackgroundDrawable, ProgressDialog and OnCameraChangeListener. Unchecked
 * covers the raw HashMap and List parameter lists.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class CompanyActivity extends Activity implements OnMapReadyCallback,View.OnTouchListener {

	// Holds the SETTINGS preferences once setGeneral has run. Most keys are read with a null
	// default and then passed to equals, length or Integer.parseInt, so setupView, showTitleBelow
	// and the fly buttons expect each of those keys to be stored; a missing one ends in a
	// NullPointerException or NumberFormatException.
	SharedPreferences settings;

	// One progress dialog shared by every AsyncTask here: each onPreExecute stores a new dialog in
	// this field and each onPostExecute dismisses whatever the field holds at that moment.
	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	// latiown, longiown and accuracy are overwritten in onCreate from the Location preferences and
	// are null when nothing was stored; lati and longi are filled from the company record in
	// onMapReady.
	String longiown = "", latiown = "", longi = "", lati = "", accuracy = "";
	// _view is the newest image added by showHeaderLogo, showButton or showButtonAction; _root is
	// the R.id.list container it goes into, and onTouch reads _root's LinearLayout margins to keep
	// a dragged button on screen.
	ImageView _view;
	ViewGroup _root;
	DatabaseHandler db;
	// Static and raw, so it outlives this activity and every get returns Object; the code calls
	// toString on values, which throws a NullPointerException for any key the server did not send.
	// AttemptLoadCompany replaces the whole map, and the view listeners read it when clicked, not
	// when set up.
	static HashMap companyHash = new HashMap();
	// Static list, emptied at each onCreate so an earlier visit leaves no entries behind.
	static ArrayList<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
	// Company id from the "companyid" extra; sent as id or compid in each request and passed on to
	// ModificationActivity, EditItem and the history list.
	String compid = "0";
	// Static map points set in onMapReady: PLACE is the company, PLACEOWN the own or fallback
	// position, or null when neither is known; the directions URL and the camera fit both read
	// them.
	static LatLng PLACE, PLACEOWN;
	Bundle extras;
	// Boxed Booleans, so each must be assigned before it is unboxed; onCreate sets isfav,
	// allowedit and info, and AttemptLoadCompany later overwrites allowedit with the server's
	// AllowEdit value.
	Boolean showOptions = true, isfav, allowedit, info;
	// Mirrors the active switch: set from the company's Active value and from each toggle change,
	// then sent as text by AttemptChangeActive.
	Boolean active;
	// From the "headcatid" extra and may be null; the value "57" selects the GetMyRent endpoint,
	// the title and subtitle block, and type "2" in ActionCompany.
	String headcatid;
	
	// Drag state for the floating button: the deltas are the finger's distance from the view's
	// left and top margins at ACTION_DOWN, and the old values are the press point used to tell a
	// tap from a drag at ACTION_UP.
	private int _xDelta;
    private int _yDelta;
    private int _xOld;
    private int _yOld;
	
	// Endpoint URLs from UserFunctions.getWebserviceUrl; they are instance fields, so the switch
	// of COMPANY_URL in onCreate only changes this screen's request.
	String COMPANY_URL = UserFunctions.getWebserviceUrl("GetCompany"),
			   DELETECOMPANY_URL = UserFunctions.getWebserviceUrl("GetDeleteCompany"), DELETEFAVCOMPANY_URL = UserFunctions.getWebserviceUrl("GetDeleteFavCompany"),
			   FAVCOMPANY_URL = UserFunctions.getWebserviceUrl("GetFavCompany"),
			   UNSUBSCRIBE_URL = UserFunctions.getWebserviceUrl("GetUnsubscribe"),
			   ACTIVE_URL = UserFunctions.getWebserviceUrl("GetChangeActive");
			   
	// Static text taken from Buttontitle when the company has an Intertitle key.
	static String actionButtonTitle = "";
	// URL of the first photo after UserFunctions.getUrl, "" until photos are shown; AllowEdit
	// hands it to EditItem as "photo".
	String pic;
	// Menu captured in onCreateOptionsMenu; setupView inflates the edit, delete and favourite
	// items into it, so it relies on this field being set before the load finishes.
	private Menu menu;
	// Both are set to true on each load and become false only when the company sends the text
	// "false" for Collapsed or Collapsible.
	public static boolean collapsed, collapsible;
	// Null until onMapReady stores the map; initializeMap only asks for a map while it is null,
	// and ParserTask draws the route onto it.
	private GoogleMap googleMap;
	public ImageLoader imageLoader;
	// imageLoaderGet.GetImage is called from the slider, which runs on the main looper, so a
	// picture not yet in MainActivity.images is fetched on that thread.
	public ImageLoaderGet imageLoaderGet; 
	ImageView imageCompany;
	// Screen size in pixels, written by showHeaderLogo, showButton and showButtonAction; onTouch
	// uses width for the tap tolerance and both values for the drag bounds.
	int width, height;
	// Top padding given to the scroll view when the header is hidden; onTouch subtracts it from
	// the lowest position a dragged button may reach.
	int h;
	boolean landscape;
	// Raw URLs of at most five photos, since the loop stops at index 5; only built when the
	// company has more than one photo, and read by the slider and onResume.
	ArrayList<String> picas;
	// setHeight tells the slider the image view's size is already fixed; sli and init track the
	// first two pictures of the cross-fade; sliding is true while the slider is scheduled and
	// stays null until onCreate gets past its early return.
	Boolean setHeight, sli, sliding, init, showTitleBelow = true, showHeader = true;
	FrameLayout frame;
	// pos defaults to "0" and goes with the company request; date is "" unless given and goes with
	// both favourite requests.
	String date, pos = "0";
	// Numeric code typed in the showAction dialog, sent by AttemptUnsubscribe.
	String code;
	// Screen title from the extra or, when that is "", the name stored in the local database;
	// shown either in the action bar or in the label below the header.
	String title = "";
	// Set true by setupView when a section has content; the header click listeners only touch the
	// arrow image of sections whose flag is set, so an empty section never shows one.
	boolean descVis=false, openVis=false, pricVis=false, extrVis=false, interVis=false, rentVis=false;
	// Posts the slider's own repeats, while timerHandler posts its first run. onPause removes the
	// slider from both, because a callback left on either one would keep cycling pictures.
	final Handler handler = new Handler();
	// Two slots fed to TransitionDrawable: slot 0 fades out and slot 1 fades in, and after each
	// step the newer picture moves down to slot 0.
	final Drawable[] backgrounds = new Drawable[2];
	// Layout that receives the downloaded general background image in AttemptBackground.
	LinearLayout back;
	// Divider above the map frame; setupView and onMapReady hide it together with the frame.
	View divider1;
	Handler timerHandler = new Handler();
	
	// Static flag set when the company has Order or Payment equal to "true"; computed both in
	// AttemptLoadCompany and in setupView.
	public static boolean order;
	
	// Reads the extras and stored position, resets per-visit state and starts AttemptLoadCompany;
	// the layout is only built once that task calls setupView.
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		
		// getExtras returns null for an intent without extras; the lines below need at least
		// companyid and title to be present.
		extras = getIntent().getExtras();
		
		// On a tablet in portrait with a "landscape" extra, the screen asks for landscape and
		// returns at once, so this pass skips setGeneral and the load; sliding stays null, which
		// onResume checks for.
		int orientView = this.getResources().getConfiguration().orientation;
	    if (orientView == Configuration.ORIENTATION_LANDSCAPE) {
	    	landscape = true;
	    } else {
	    	if(UserFunctions.getTabletType(getApplicationContext(), CompanyActivity.this)){
	    		if(extras.containsKey("landscape")){
	            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    		UserFunctions.setLanguage(getBaseContext());
	            	landscape = true;
		    		return;
	    		}
	    	}
	    }
	    
		// Must come before any setContentView, because setGeneral may call requestFeature, and it
		// assigns settings and db, which the next lines use.
		setGeneral();
		
		// Both options default to false when the key was never stored.
		showOptions = settings.getBoolean("showoptionscompany", false);
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		
		// Reset the per-visit flags, since static and instance state may still hold values from an
		// earlier company.
		orderList.clear();
		sliding = false;
		sli = false;
		init = true;
		setHeight = false;
		info = false;
		isfav = false;
		allowedit = false;
		pic = "";
		// Starts each visit with an empty order: cost "0.00" and num 0. onBackPressed and the home
		// button ask before leaving only when num is above 0. commit writes synchronously, so the
		// reset is in place before anything reads it.
		SharedPreferences order = getSharedPreferences("order", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = order.edit();
    	editor.putString("cost", "0.00");
    	editor.putInt("num", 0);
    	editor.commit();
    	
    	// Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or
    	// no extra, leaves isfav false.
    	if(extras.containsKey("favitems")) isfav = Boolean.parseBoolean(extras.getString("favitems"));
    	
		// companyid must be present: extras.get returns null for a missing key and toString then
		// throws.
		compid = extras.get("companyid").toString();
		// An empty title extra falls back to the name in the local company table; the extra itself
		// must not be null, or equals throws.
		if(extras.getString("title").equals("")) {
			String name = db.getParcWithId(compid).get("name").toString();
			if(name != null) title = name;
		} else {
			title = extras.getString("title");
		}

		// When the title is drawn below the header, the action bar gets "" so the title is not
		// shown twice.
		if(!showTitleBelow)setTitle(title);

		else setTitle("");
		
		// pos goes unchanged into the GetCompany request; "0" when the extra is missing.
		if(extras.containsKey("pos")) pos = extras.get("pos").toString();
		else pos = "0";
		
		if(extras.containsKey("date")) date = extras.get("date").toString(); else date = "";
		
		// Only the presence of "info" counts, not its value; it chooses the plain layout for
		// admins and suppresses their edit button.
		if(extras.containsKey("info")) info = true;
		
		headcatid = extras.getString("headcatid");
		
		// For headcatid "57" the company is requested from GetMyRent instead of GetCompany, with
		// the same parameters.
		if(headcatid!=null && headcatid.equals("57")) {COMPANY_URL = UserFunctions.getWebserviceUrl("GetMyRent");}
		
		// Stored position and accuracy, each null when never saved; they travel with the company
		// request and into the navigation URL.
		SharedPreferences location = getSharedPreferences("Location", Context.MODE_PRIVATE);
        latiown = location.getString("Lati", null);
        longiown = location.getString("Longi", null);
        accuracy = location.getString("Accu", null);
        
		// Everything that needs the company, including setupView, waits for this task's
		// onPostExecute on the main thread.
		new AttemptLoadCompany().execute();
		
    }
	
	// Cycles through the company pictures with a cross-fade, caching loaded images
	private Runnable slider = new Runnable() {
        // j is the index in picas of the next picture to show; it wraps to 0 after the last one.
        int i = 0;
		int j = 0;
        
        @Override
        public void run() {
        	// The view's height follows the picture scaled to the view's width: for a 1080 px wide
        	// view and an 800x600 picture, 600*(1080/800) gives 810. When that beats the current
        	// height, setHeight is cleared so the layout params below take 810.
        	int height = imageCompany.getHeight(); 
            int width = imageCompany.getWidth();
            if(!(imageCompany.getDrawable() == null)){
                int imageHeight = (int)(imageCompany.getDrawable().getIntrinsicHeight()*((float)width/(float)imageCompany.getDrawable().getIntrinsicWidth()));
                if(imageHeight > height){
                	setHeight = false;
                	height = imageHeight;
                }
            }
            // Height is fixed only once, unless a taller picture arrives, so the view does not
            // resize with every picture; a height of 0 means the view is not laid out yet and
            // nothing is set.
            if(height > 0 && !setHeight) {
        		setHeight = true;
        		ViewGroup.LayoutParams layoutParams = imageCompany.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                imageCompany.setLayoutParams(layoutParams);
        	}

            Drawable drawable = null;
            boolean fetched = false;
            
            // Pictures are cached in MainActivity.images keyed by URL; a cache miss is fetched
            // through imageLoaderGet, and only a fetched picture that gave a bitmap is added to
            // the cache.
            if (MainActivity.images.containsKey(picas.get(j))) {
            	drawable = MainActivity.images.get(picas.get(j));
            } else{
            	Bitmap bitmap = imageLoaderGet.GetImage(picas.get(j), imageCompany);
            	if(bitmap!=null) drawable = new BitmapDrawable(getResources(), bitmap);
            	fetched = true;
            }
            if (drawable!=null){
            	if(fetched) MainActivity.images.put(picas.get(j), drawable);
            	// During init the first picture only fills slot 0 and the second fills slot 1 and
            	// ends init; from then on each picture shifts slot 1 to slot 0 and takes slot 1.
            	if(init) {
            		if(!sli) {
        				sli = true;
        				backgrounds[0] = drawable;
        			} else {
        				backgrounds[1] = drawable;
        				init = false;
        			}
        		} else {
        			backgrounds[0] = backgrounds[1];
        			backgrounds[1] = drawable;
        		}
        		// Slot 1 is empty only after the very first picture; then no fade starts and the
        		// next index is posted at once to fetch the second picture.
        		if(backgrounds[1]!=null){
        			// Fades from slot 0 to slot 1 over 3000 ms, and the next picture follows 7000
        			// ms after this run, leaving about 4000 ms at full view.
        			TransitionDrawable td = new TransitionDrawable(backgrounds);
        	        imageCompany.setImageDrawable(td);
        	        td.startTransition(3000);
        	        // if more images continue otherwise start again
        	        if((++j)==picas.size()){j = 0;}
        			handler.postDelayed(this, 7000);
            	} else if((++j)<picas.size()) {
        			handler.post(this);
        		} else {
        			j = 0;handler.post(this);
        		}
            } else {
            	// A picture that gives no bitmap yet is skipped and the next one is tried after
            	// 100 ms, so a download that fails or takes long does not keep the main thread busy.
            	if((++j)==picas.size()){j = 0;}
            	handler.postDelayed(this, 100);
            }
        }
    };

	// Builds the whole screen from companyHash on the main thread after the load. An HTML page
	// replaces every native section; otherwise each section is styled from SETTINGS and shown only
	// when its field holds text other than "" or "null". Admins get the admin layout unless info
	// is set, so both layouts must hold the same view ids, since almost none of the lookups below
	// are checked for null.
	public void setupView(){
		HashMap user = db.getUserDetails();
		if (user.get("isadmin").toString().equals("true")) {
			if(!info) {
				setContentView(R.layout.activity_companyadmin);
			} else {
				setContentView(R.layout.activity_company);
			}	
		} else {
			setContentView(R.layout.activity_company);
		}	
		int lineSize;
		// setBackground needs the content view set above, since it looks up the scroll view and
		// the back layout.
		setBackground();
		Boolean html=false;
		// HTML mode wins whenever HTMLPage has text; none of the native sections, map or pictures
		// are then shown.
		if (!companyHash.get("HTMLPage").toString().equals("") && !companyHash.get("HTMLPage").toString().equals("null")) {
			html = true;
		}

		GradientDrawable.Orientation orientationgradient;
		// titlesgradient "1" runs the title gradient left to right, any other value top to bottom.
		if (this.settings.getString("titlesgradient", null).equals("1")) {
			orientationgradient = GradientDrawable.Orientation.LEFT_RIGHT;
		} else {
			orientationgradient = GradientDrawable.Orientation.TOP_BOTTOM; 
		}

		// One gradient object built from the two title colors, then set as background on several
		// headers below.
		GradientDrawable titlesBackground = new GradientDrawable(
				orientationgradient,
				new int[] { UserFunctions.getTitlesBackColor(getApplicationContext()),UserFunctions.getTitlesBackColor1(getApplicationContext())});
		if (this.settings.getString("titlescorner", null).equals("1")) {
			titlesBackground.setCornerRadius(10f); 
		}
		// Border color: the hex string is parsed and 16777216 (0x1000000) subtracted, which makes
		// a six-digit color opaque; "336699" gives 0x336699 - 0x1000000 = 0xFF336699 as an int.
		titlesBackground.setStroke(Integer.parseInt(this.settings.getString("titlesborder", null)), Integer.parseInt(this.settings.getString("titlesbordercolor", null),16)-16777216); 

		// Font files are looked up under /sdcard/Fonts; each use below also needs the file to
		// exist, a name longer than 4 characters and read permission, otherwise the default
		// typeface stays.
		File fontTitle = new File("/sdcard/Fonts/" + this.settings.getString("titlesfont", null));
		File font = new File("/sdcard/Fonts/" + this.settings.getString("textfont", null));
		TextView morerent = (TextView)findViewById(R.id.morerent);
		TextView descrentlong = (TextView)findViewById(R.id.descrentlong);
		// Show the full rent description when no other block fills the page
		boolean expandRent = true;
		// The page is loaded with a null base URL, so relative links and images in HTMLPage have
		// no base to resolve against; every native view is hidden first so only the WebView shows.
		if (html) {

			TextView title = (TextView)findViewById(R.id.title);
			TextView subtitle = (TextView)findViewById(R.id.subtitle);
			TextView descrent = (TextView)findViewById(R.id.descrent);
			LinearLayout changeactive = (LinearLayout)findViewById(R.id.changeactive);
			imageCompany = (ImageView)findViewById(R.id.imageCompany);
			LinearLayout options = (LinearLayout)findViewById(R.id.options);
			TextView company = (TextView)findViewById(R.id.company);
			TextView pricedesc = (TextView)findViewById(R.id.pricedesc);
			TextView openingdesc = (TextView)findViewById(R.id.openingdesc);
			TextView extradesc = (TextView)findViewById(R.id.extradesc);
			TextView more = (TextView)findViewById(R.id.more);
			TextView desc = (TextView)findViewById(R.id.desc);
			TextView desclong = (TextView)findViewById(R.id.desclong);
			TextView price = (TextView)findViewById(R.id.price);
			TextView extra = (TextView)findViewById(R.id.extra);
			TextView opening = (TextView)findViewById(R.id.opening);
			TextView fax = (TextView)findViewById(R.id.fax);
			TextView zip = (TextView)findViewById(R.id.zip);
			TextView address = (TextView)findViewById(R.id.address);
			TextView emailaddress = (TextView)findViewById(R.id.emailaddress);
			TextView contact = (TextView)findViewById(R.id.contact);
			frame = (FrameLayout) findViewById(R.id.frame);
			divider1 = findViewById(R.id.divider1);
			View divider2 = findViewById(R.id.divider2);
			View divider4 = findViewById(R.id.divider4);
			View divider5 = findViewById(R.id.divider5);
			View divider6 = findViewById(R.id.divider6);
			View divider7 = findViewById(R.id.divider7);
			View divider9 = findViewById(R.id.divider9);
			View divider10 = findViewById(R.id.divider10);
			View divider11 = findViewById(R.id.divider11);
            View divider3 = findViewById(R.id.divider3);
			ImageView image1 = (ImageView) findViewById(R.id.image1);
			ImageView image2 = (ImageView) findViewById(R.id.image2);
			ImageView image3 = (ImageView) findViewById(R.id.image3);
			ImageView image4 = (ImageView) findViewById(R.id.image4);
			RelativeLayout actionLin = (RelativeLayout) findViewById(R.id.actionLin);
			RelativeLayout preBlock = (RelativeLayout) findViewById(R.id.preblock);
			RelativeLayout headBlock = (RelativeLayout) findViewById(R.id.headblock);
			RelativeLayout postBlock = (RelativeLayout) findViewById(R.id.postblock);
			ImageView imgrowtitle = (ImageView) findViewById(R.id.imgrowtitle);
			ImageView imgrowtitle2 = (ImageView) findViewById(R.id.imgrowtitle2); 

			title.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
			descrent.setVisibility(View.GONE);
			descrentlong.setVisibility(View.GONE);
			morerent.setVisibility(View.GONE);
			divider11.setVisibility(View.GONE);
			imageCompany.setVisibility(View.GONE);
			company.setVisibility(View.GONE);
			options.setVisibility(View.GONE);
			pricedesc.setVisibility(View.GONE);
			extradesc.setVisibility(View.GONE);
			openingdesc.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			desc.setVisibility(View.GONE);
			desclong.setVisibility(View.GONE);
			price.setVisibility(View.GONE);
			frame.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
			divider4.setVisibility(View.GONE);
			divider5.setVisibility(View.GONE);
			divider6.setVisibility(View.GONE);
			divider7.setVisibility(View.GONE);
			divider9.setVisibility(View.GONE);
			divider10.setVisibility(View.GONE);
			divider11.setVisibility(View.GONE);
			actionLin.setVisibility(View.GONE);
			preBlock.setVisibility(View.GONE);
			headBlock.setVisibility(View.GONE);
			postBlock.setVisibility(View.GONE);
			extra.setVisibility(View.GONE);
			fax.setVisibility(View.GONE);
			zip.setVisibility(View.GONE);
			contact.setVisibility(View.GONE);
			address.setVisibility(View.GONE);
			emailaddress.setVisibility(View.GONE);
			opening.setVisibility(View.GONE);
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			imgrowtitle.setVisibility(View.GONE);
			imgrowtitle2.setVisibility(View.GONE);
			WebView webView = (WebView) findViewById(R.id.webview);            
			webView.loadDataWithBaseURL(null,companyHash.get("HTMLPage").toString(), "text/html", "utf-8", null); 
			webView.setVisibility(View.VISIBLE);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);

		} else {
			// lineSize from "linesize" is the height in pixels of every divider on this screen.
			lineSize = Integer.parseInt(this.settings.getString("linesize", null));
			View divider11 = findViewById(R.id.divider11);
			divider11.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) divider11.getLayoutParams();
			params3.height = lineSize;
			// 10 dp above and below each divider; at density 2 that is 20 px each.
			params3.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			divider11.setLayoutParams(params3);
			// The active switch appears only when Changeactive is "true", the company is not
			// Sponsored and showinactivesettings is on; this branch also chooses delete or edit
			// for the menu, while the other branches add favourite items.
			if (companyHash.containsKey("Changeactive")) {
				LinearLayout changeactive = (LinearLayout)findViewById(R.id.changeactive);
				if (companyHash.get("Changeactive").toString().equals("true") && companyHash.get("Sponsored").equals("false") && this.settings.getBoolean("showinactivesettings",false)) {
					changeactive.setVisibility(View.VISIBLE);

					Switch toggle = (Switch)findViewById(R.id.toggleactive);
					if ( toggle != null ) { 
						toggle.setSwitchTextAppearance(this, UserFunctions.getButtonSlideStyle(getApplicationContext()));
						// The checked state is set before the listener is attached, so showing the
						// current value does not send a change request; every later flip sends
						// one.
						toggle.setChecked(active = Boolean.valueOf(companyHash.get("Active").toString()));
						toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								active=isChecked;
								new AttemptChangeActive().execute(); 
							}
						});
						// Thumb tinting is only done on API 16 and up.
						if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
						{
                            toggle.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
						}
					}
					// allowedit, from the server's AllowEdit, picks the delete menu over the edit
					// menu.
					if (allowedit) {
						getMenuInflater().inflate(R.menu.delete, menu);
					} else {
						getMenuInflater().inflate(R.menu.edit, menu);	
					}

				} else {
					changeactive.setVisibility(View.GONE);

					// Favitem "true" offers adding to favourites, or removing when the screen was
					// opened from the favourites list (isfav).
					if (companyHash.get("Favitem").toString().equals("true")) {
						if(isfav) {
							getMenuInflater().inflate(R.menu.companyfavdeloptions, menu);
						} else {
							getMenuInflater().inflate(R.menu.companyfavoptions, menu);
						}
					}
				}
			} else {
				if (companyHash.get("Favitem").toString().equals("true")) {
					if(isfav) {
						getMenuInflater().inflate(R.menu.companyfavdeloptions, menu);
					} else {
						getMenuInflater().inflate(R.menu.companyfavoptions, menu);
					}
				}
				else if(isfav) {
					getMenuInflater().inflate(R.menu.companyfavdeloptions, menu);
				}
			}
			// Colored after inflating so the items just added get the header icon color too.
			int color = UserFunctions.getHeaderIconColor(getApplicationContext());
			MenuColorizer.colorMenu(this, menu, color,204);

			// Same rule as in AttemptLoadCompany: either Order or Payment equal to "true" enables
			// ordering.
			order = false;
			if (companyHash.containsKey("Order")) {
				if (companyHash.get("Order").toString().equals("true")) {
					order = true;
				}
			}
			if (companyHash.containsKey("Payment")) {
				if (companyHash.get("Payment").toString().equals("true")) {
					order = true;
				}   
			}
			collapsed = true;
			if (companyHash.containsKey("Collapsed")) {
				if (companyHash.get("Collapsed").toString().equals("false")) {
					collapsed = false;
				}
			}
			collapsible = true;
			if (companyHash.containsKey("Collapsible")) {
				if (companyHash.get("Collapsible").toString().equals("false")) {
					collapsible = false;
				}
			}


			ImageView phone = (ImageView)findViewById(R.id.phone);
			ImageView photo = (ImageView)findViewById(R.id.photo);
			imageCompany = (ImageView)findViewById(R.id.imageCompany);
			ImageView website = (ImageView)findViewById(R.id.web);
			ImageView nav = (ImageView)findViewById(R.id.nav);

			// Each icon is tinted active here; the checks below swap in an inactive tint and
			// attach no click listener when the matching data is missing.
			Drawable photoIcon = getResources().getDrawable(R.drawable.photo1);
			Drawable phoneIcon = getResources().getDrawable(R.drawable.phone1);
			Drawable webIcon = getResources().getDrawable(R.drawable.website1);
			Drawable navIcon = getResources().getDrawable(R.drawable.nav1);
			photoIcon.setColorFilter(UserFunctions.getTintColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
			phoneIcon.setColorFilter(UserFunctions.getTintColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
			webIcon.setColorFilter(UserFunctions.getTintColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
			navIcon.setColorFilter(UserFunctions.getTintColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
			photo.setImageDrawable(photoIcon);
			website.setImageDrawable(webIcon);
			phone.setImageDrawable(phoneIcon);
			nav.setImageDrawable(navIcon);

			// divider1 separates the icon row from the map or picture frame and gets the same line
			// color and height as the others.
			divider1 = findViewById(R.id.divider1);
			divider1.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) divider1.getLayoutParams();
			params2.height = lineSize;
			params2.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			divider1.setLayoutParams(params2);

			frame = (FrameLayout) findViewById(R.id.frame);

			if (companyHash.get("Website").toString().trim().equals("") || companyHash.get("Website").equals("null")) {
				Drawable websiteIcon = getResources().getDrawable(R.drawable.website1);
				websiteIcon.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				website.setImageDrawable(websiteIcon);
			} else {
				website.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						Intent i;
						if (companyHash.get("Website").toString().contains("http")) { 
							i = new Intent(Intent.ACTION_VIEW,Uri.parse(companyHash.get("Website").toString()));
						} else {
							i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://" + companyHash.get("Website").toString()));	
						}
						startActivity(i); 
					}
				});	
			}
			// Phone first, Mobile as fallback; with both missing the icon is greyed. ACTION_DIAL
			// only fills in the dialer, so the user still places the call.
			if (companyHash.get("Phone").toString().trim().equals("") || companyHash.get("Phone").toString().equals("null")) {
				if (companyHash.get("Mobile").toString().trim().equals("") || companyHash.get("Mobile").toString().equals("null")) {
					Drawable phoneIcon1 = getResources().getDrawable(R.drawable.phone1);
					phoneIcon1.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
					phone.setImageDrawable(phoneIcon1);
				} else {
					phone.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {	
							Intent i = new Intent(Intent.ACTION_DIAL);
							i.setData(Uri.parse("tel:" + companyHash.get("Mobile").toString().trim()));
							startActivity(i); 
						}
					});	
				}
			} else { 
				phone.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_DIAL);
						if (companyHash.get("Mobile").toString().equals("") || companyHash.get("Mobile").toString().equals("null")) {	
							i.setData(Uri.parse("tel:" + companyHash.get("Phone").toString().trim()));
						} else {
							// Phone takes priority: a ';' between two numbers would dial the second as wait tones.
							i.setData(Uri.parse("tel:" + companyHash.get("Phone").toString().trim()));
						}	
						startActivity(i); 
					}
				});	
			}
			// Navigation needs both Lat and Longi. The start point comes from latiown and
			// longiown, the stored own position. With none stored they are null and the URL reads,
			// for example, "saddr=null,null&daddr=52.1,5.3".
			if (companyHash.get("Longi").toString().equals("") || companyHash.get("Longi").toString().equals("null") || companyHash.get("Lat").toString().equals("") || companyHash.get("Lat").toString().equals("null")) {
				Drawable navIcon1 = getResources().getDrawable(R.drawable.nav1);
				navIcon1.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				nav.setImageDrawable(navIcon1);
			} else {
				// The URL is built when tapped, from the own position read in onCreate and the
				// company's Lat and Longi.
				nav.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						String geoUri ="http://maps.google.com/maps?saddr=" + latiown + "," + longiown+ "&daddr=" + companyHash.get("Lat").toString() +"," + companyHash.get("Longi").toString();  
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
						startActivity(intent);  
					}
				});	
			}
			// Only the presence of Photos is checked here; the full-screen viewer gets the value
			// as text.
			if (companyHash.containsKey("Photos")) {
				photo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						Intent i = new Intent(getApplicationContext(), FullScreenViewActivity.class);
						i.putExtra("photos", companyHash.get("Photos").toString());
						startActivity(i);
						overridePendingTransition(0,0);
					}
				});
			} else {
				Drawable photoIcon1 = getResources().getDrawable(R.drawable.photo1);
				photoIcon1.setColorFilter(UserFunctions.getTintColorInactive(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
				photo.setImageDrawable(photoIcon1);
			}

			// With the showoptionscompany setting off, the whole icon row and its divider are
			// hidden, though their listeners are still set.
			LinearLayout options = (LinearLayout)findViewById(R.id.options);
			if(!showOptions) {
				options.setVisibility(View.GONE);
				divider11.setVisibility(View.GONE);
			}

			TextView actionDesc = (TextView)findViewById(R.id.actionDesc);
			actionDesc.setTextColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			// Same font rule as everywhere here: file present, name longer than 4 characters and
			// read permission.
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				actionDesc.setTypeface(myTypeface);
			}
			View divider7 = findViewById(R.id.divider7);
			divider7.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) divider7.getLayoutParams();
			params5.height = lineSize;
			params5.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			divider7.setLayoutParams(params5);
			Button buttonAction = (Button) findViewById(R.id.buttonAction);
			UserFunctions.styleButton(buttonAction, getApplicationContext());
			// The button background is set by a separate AsyncTask, so it may show briefly in its
			// plain style first.
			new AttemptButtonBackground (buttonAction, getApplicationContext()).execute();
			// With Actiontitle present, the button opens the code dialog only when that title has
			// text, and Actiondesc is shown when it has text. Without the key the text, divider7
			// and the button are all hidden.
			if (companyHash.containsKey("Actiontitle")) {
				if (companyHash.get("Actiondesc").toString().equals("") || companyHash.get("Actiondesc").toString().equals("null")) {
					actionDesc.setVisibility(View.GONE);
				} else {
					actionDesc.setText(companyHash.get("Actiondesc").toString());	
				}
				if (!companyHash.get("Actiontitle").toString().equals("") && !companyHash.get("Actiontitle").toString().equals("null")) {
					buttonAction.setText(companyHash.get("Actiontitle").toString());
					buttonAction.setFocusable(false);
					buttonAction.isFocusableInTouchMode();
					buttonAction.setOnClickListener(new  View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showAction(); 
						}
					});
				}
			} else {
				actionDesc.setVisibility(View.GONE);
				divider7.setVisibility(View.GONE);
				buttonAction.setVisibility(View.GONE);
			}

			TextView company = (TextView)findViewById(R.id.company);

			if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(fontTitle);
				company.setTypeface(myTypeface);
			}
			// dipToPixels converts dp to pixels, so this 10 dp padding becomes 20 px at density 2.
			company.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));

			UserFunctions.setBg(company, titlesBackground);
			company.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));

			TextView address = (TextView)findViewById(R.id.address);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				address.setTypeface(myTypeface);
			}
			TextView fax = (TextView)findViewById(R.id.fax);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				fax.setTypeface(myTypeface);
			}
			TextView emailaddress = (TextView)findViewById(R.id.emailaddress);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				emailaddress.setTypeface(myTypeface);
			}
			TextView zip = (TextView)findViewById(R.id.zip);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				zip.setTypeface(myTypeface);
			}
			TextView contact = (TextView)findViewById(R.id.contact);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				contact.setTypeface(myTypeface);
			}

			// Set when any company name, address, zip, fax, contact or email row is shown; without
			// one divider2 is hidden.
			Boolean rowset = false;
			ImageView imgrow = (ImageView) findViewById(R.id.imgrow);

			// Image drawn behind section titles; "" or "null" means none, and a missing key fails
			// on equals.
			String imgtitle = this.settings.getString("comptitlebackgroundimage", null);
			if (!companyHash.get("Companyname").toString().trim().equals("") && !companyHash.get("Companyname").toString().equals("null")) {
				company.setText(companyHash.get("Companyname").toString());
				rowset= true; 
				// The row image is made as tall as the title plus density times the rounded 10 dp:
				// at density 2 that is 2*20 = 40 px more than the title.
				if ((!imgtitle.equals("")) && (!imgtitle.equals("null"))){ 
					String url = UserFunctions.getUrl(imgtitle);
					imageLoader = new ImageLoader(getApplicationContext());
					ViewGroup.LayoutParams params = imgrow.getLayoutParams();
					int height1 = UserFunctions.getHeight(company);
					params.height = height1 + Math.round(getResources().getDisplayMetrics().density * Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					imgrow.setLayoutParams(params);
					imageLoader.DisplayImage(url, imgrow);
				} 
			} else { 
				company.setVisibility(View.GONE);
				imgrow.setVisibility(View.GONE);
			}
			// Address and City are joined with ", " when both are set; either alone is shown by
			// itself, and with neither the row is hidden.
			if (!companyHash.get("Address").toString().trim().equals("") && !companyHash.get("Address").toString().equals("null")) {
				rowset= true; 
				if (!companyHash.get("City").toString().trim().equals("")) {
					address.setText(companyHash.get("Address").toString() + ", " + companyHash.get("City").toString());
				} else {
					address.setText(companyHash.get("Address").toString());
				}
			} else {
				if (!companyHash.get("City").toString().trim().equals("")) {
					rowset= true; 
					address.setText(companyHash.get("City").toString());
				} else {
					address.setVisibility(View.GONE);
				} 
			}
			address.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			address.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), 0,0,0);  
			// Zip, fax, contact and email each get the text color and a 10 dp left padding whether
			// or not they are shown.
			if (!companyHash.get("Zip").toString().trim().equals("") && !companyHash.get("Zip").toString().equals("null")) {
				rowset= true;
				zip.setText(companyHash.get("Zip").toString());
			} else {
				zip.setVisibility(View.GONE);
			}
			zip.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			zip.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), 0,0,0); 

			// Fax and Contact get fixed "Fax: " and "Contact: " prefixes.
			if (!companyHash.get("Fax").toString().trim().equals("") && !companyHash.get("Fax").toString().equals("null")) {
				rowset= true; 
				fax.setText("Fax: " + companyHash.get("Fax").toString());
			} else {
				fax.setVisibility(View.GONE);
			}
			fax.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			fax.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), 0,0,0);
			if (!companyHash.get("Contact").toString().trim().equals("") && !companyHash.get("Contact").toString().equals("null")) {
				rowset= true; 
				contact.setText("Contact: " + companyHash.get("Contact").toString());
			} else {
				contact.setVisibility(View.GONE);
			}
			contact.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			contact.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), 0,0,0);
			if (!companyHash.get("Email").toString().trim().equals("") && !companyHash.get("Email").toString().equals("null")) {
				rowset= true; 
				emailaddress.setText(companyHash.get("Email").toString());
			} else {
				emailaddress.setVisibility(View.GONE);
			}
			emailaddress.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			emailaddress.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), 0,0,0);
			View divider2 = findViewById(R.id.divider2);
			divider2.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) divider2.getLayoutParams();
			params4.height = lineSize;
			params4.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			divider2.setLayoutParams(params4);
			if (!rowset) {
				divider2.setVisibility(View.GONE);	
			}
			// The title and subtitle block is only filled for headcatid "57"; other companies hide
			// it together with divider10.
			TextView title = (TextView)findViewById(R.id.title);
			if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(fontTitle);
				title.setTypeface(myTypeface);
			}
			title.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			// The stored size is taken as sp by setTextSize.
			title.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));

			// A color string longer than 4 characters in infobacktitle gives a flat color and a 10
			// dp top margin; otherwise the shared title gradient is used.
			if ((this.settings.getString("infobacktitle", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				title.setBackgroundColor(UserFunctions.getColor(this.settings.getString("infobacktitle", null)));
				title.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
				// We need to set some margins here
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) title.getLayoutParams();
				parms.setMargins(0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);
				title.setLayoutParams(parms);
			} else {
				UserFunctions.setBg(title, titlesBackground);
				title.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			}
			TextView subtitle = (TextView)findViewById(R.id.subtitle);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				subtitle.setTypeface(myTypeface);
			} 
			if ((this.settings.getString("infoback", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				subtitle.setBackgroundColor(UserFunctions.getColor(this.settings.getString("infoback", null)));
				subtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));	
			} else {
				subtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0);
			}
			subtitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));


			View divider10 = findViewById(R.id.divider10);
			divider10.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) divider10.getLayoutParams();
			params7.height = lineSize;
			params7.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			divider10.setLayoutParams(params7);

			ImageView imgrowtitle = (ImageView) findViewById(R.id.imgrowtitle);
			// For headcatid "57", an empty Title hides the title and its row image and an empty
			// Subtitle hides the subtitle; the subtitle's row image is hidden in every case.
			if ((headcatid != null) && headcatid.equals("57"))
			{
				if (!companyHash.get("Title").toString().trim().equals("") && !companyHash.get("Title").toString().equals("null")) {
					title.setText(companyHash.get("Title").toString());
					if ((!imgtitle.equals("")) && (!imgtitle.equals("null"))){ 
						String url = UserFunctions.getUrl(imgtitle);
						imageLoader = new ImageLoader(getApplicationContext());
						ViewGroup.LayoutParams params = imgrowtitle.getLayoutParams();
						int height1 = UserFunctions.getHeight(title);
						params.height = height1 + Math.round(getResources().getDisplayMetrics().density * Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
						imgrowtitle.setLayoutParams(params);
						imageLoader.DisplayImage(url, imgrowtitle);
					} else {
						imgrowtitle.setVisibility(View.GONE);
					}
				} else {
					title.setVisibility(View.GONE);
					imgrowtitle.setVisibility(View.GONE);
				}
				ImageView imgrowsubtitle = (ImageView) findViewById(R.id.imgrowsubtitle);
				if (!companyHash.get("Subtitle").toString().trim().equals("") && !companyHash.get("Subtitle").toString().equals("null")) {
					subtitle.setText(companyHash.get("Subtitle").toString());
					if ((!imgtitle.equals("")) && (!imgtitle.equals("null"))){ 
						imgrowsubtitle.setVisibility(View.GONE);
					} else {
						imgrowsubtitle.setVisibility(View.GONE);
					}
				} else {
					subtitle.setVisibility(View.GONE);
					imgrowsubtitle.setVisibility(View.GONE);
				}
			} else { 
				divider10.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				subtitle.setVisibility(View.GONE);
			}

			// A textbackgroundcolor, when set, replaces the infoback color and raises the padding
			// to 15 dp, because it is applied afterwards.
			if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
				subtitle.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
				subtitle.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
			}


			// Section headers (desc, opening, price, extra, descrent) share one styling rule:
			// title font and size, title color, 10 dp padding, and a flat color when the matching
			// ...backtitle setting is long enough, else the gradient.
			TextView desc = (TextView)findViewById(R.id.desc);
			if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(fontTitle);
				desc.setTypeface(myTypeface);
			}
			desc.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
			desc.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			desc.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			// With a flat descbacktitle color the header also gets a 10 dp bottom margin.
			if ((this.settings.getString("descbacktitle", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				// We need to set some margins here
				RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) desc.getLayoutParams();
				// left, top, right, bottom
				parms.setMargins(0, 0, 0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
				desc.setLayoutParams(parms);
				desc.setBackgroundColor(UserFunctions.getColor(this.settings.getString("descbacktitle", null)));
			} else {
				UserFunctions.setBg(desc, titlesBackground);
			}
			TextView desclong = (TextView)findViewById(R.id.desclong);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				desclong.setTypeface(myTypeface);
			}
			desclong.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			// descback is applied first and textbackgroundcolor after it, so the latter wins when
			// both are set.
			if ((this.settings.getString("descback", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext())))
			{
				desclong.setBackgroundColor(UserFunctions.getColor(this.settings.getString("descback", null)));
				desclong.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			}

			if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
				desclong.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
				desclong.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
			}


			// The "more" link uses the tint color and 10 dp margins on every side.
			TextView more = (TextView)findViewById(R.id.more);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				more.setTypeface(myTypeface);
			}
			more.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) more.getLayoutParams();
			params.setMargins(
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			more.setLayoutParams(params);
			TextView openingdesc = (TextView)findViewById(R.id.openingdesc);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				openingdesc.setTypeface(myTypeface);
			}
			openingdesc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			// For the opening text the order is reversed: textbackgroundcolor first, then
			// openback, so openback wins when both are set.
			if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
				openingdesc.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
				openingdesc.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
			}
			if ((this.settings.getString("openback", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext())))
			{
				openingdesc.setBackgroundColor(UserFunctions.getColor(this.settings.getString("openback", null)));
				openingdesc.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			}
			TextView pricedesc = (TextView)findViewById(R.id.pricedesc);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				pricedesc.setTypeface(myTypeface);
			}
			pricedesc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) pricedesc.getLayoutParams();
			params1.setMargins(
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			pricedesc.setLayoutParams(params1);
			if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
				pricedesc.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
				pricedesc.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
			}
			TextView extradesc = (TextView)findViewById(R.id.extradesc);
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				extradesc.setTypeface(myTypeface);
			}
			extradesc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
			LinearLayout.LayoutParams params12 = (LinearLayout.LayoutParams) extradesc.getLayoutParams();
			params12.setMargins(
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			extradesc.setLayoutParams(params12);
			if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
				extradesc.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
				extradesc.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
			}

			TextView descrent = (TextView)findViewById(R.id.descrent);
			if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(fontTitle);
				descrent.setTypeface(myTypeface);
			}
			descrent.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
			descrent.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			descrent.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			if ((this.settings.getString("descbacktitle", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				descrent.setBackgroundColor(UserFunctions.getColor(this.settings.getString("descbacktitle", null)));
			} else {
				UserFunctions.setBg(descrent, titlesBackground);	
			}

			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				descrentlong.setTypeface(myTypeface);
			}
			if ((this.settings.getString("descback", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				descrentlong.setBackgroundColor(UserFunctions.getColor(this.settings.getString("descback", null)));
				descrentlong.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			} else {
				// Margins are only added when no descback color is set; with a color the view gets
				// padding instead.
				LinearLayout.LayoutParams params9 = (LinearLayout.LayoutParams) descrentlong.getLayoutParams();
				params9.setMargins(
						Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
						Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
				descrentlong.setLayoutParams(params9);
			}
			if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
				descrentlong.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
				descrentlong.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
			}
			descrentlong.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				morerent.setTypeface(myTypeface);
			}
			LinearLayout.LayoutParams params10 = (LinearLayout.LayoutParams) morerent.getLayoutParams();
			params10.setMargins(
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),
					Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			morerent.setLayoutParams(params10);
			morerent.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
			if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
				morerent.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
				morerent.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
			}

			View divider3 = findViewById(R.id.divider3);
			divider3.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) divider3.getLayoutParams();
			params6.height = lineSize;
			params6.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			divider3.setLayoutParams(params6);

			// One arrow image per section: opening a section hides its own image and shows those
			// of the other filled sections, as flagged by descVis, openVis, pricVis, extrVis and
			// rentVis.
			final ImageView image1 = (ImageView) findViewById(R.id.image1);
			final ImageView image2 = (ImageView) findViewById(R.id.image2);	
			final ImageView image3 = (ImageView) findViewById(R.id.image3);	
			final ImageView image4 = (ImageView) findViewById(R.id.image4);	
			final ImageView image9 = (ImageView) findViewById(R.id.image9);	

			image1.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);
			image2.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);
			image3.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);
			image4.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);
			image9.setPadding(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);


			// Opening the rent section shows the full Descriptionrent, not the 180-character cut,
			// and hides the other texts and both "more" links.
			final View.OnClickListener rentclick = new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					descrentlong.setText(companyHash.get("Descriptionrent").toString());
					openingdesc.setVisibility(View.GONE);
					pricedesc.setVisibility(View.GONE);
					descrentlong.setVisibility(View.VISIBLE);
					morerent.setVisibility(View.GONE);
					extradesc.setVisibility(View.GONE);
						desclong.setVisibility(View.GONE);
						if (descVis) {
							image1.setVisibility(View.VISIBLE);
						}
						if (openVis) {
							image2.setVisibility(View.VISIBLE);
						}
						if (pricVis) {
							image3.setVisibility(View.VISIBLE);
						}
						if (extrVis) {
							image4.setVisibility(View.VISIBLE);
						}
						if (rentVis) {
							image9.setVisibility(View.GONE);
                        }
					}
			};
			descrent.setOnClickListener(rentclick);
			View divider9 = findViewById(R.id.divider9);
			divider9.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams) divider9.getLayoutParams();
			params11.height = lineSize;
			params11.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			divider9.setLayoutParams(params11);

			// An empty or "null" Descriptionrent removes the whole rent section with its divider
			// and arrow.
			if (companyHash.get("Descriptionrent").toString().equals("") || companyHash.get("Descriptionrent").toString().equals("null")) {
				descrent.setVisibility(View.GONE);
				descrentlong.setVisibility(View.GONE);
				divider9.setVisibility(View.GONE);
				image9.setVisibility(View.GONE);
				morerent.setVisibility(View.GONE);
			} else {
				// Longer texts are cut at 180 characters plus "..": a 250-character text shows 180
				// characters and the "more" link, which restores the full text.
				if (companyHash.get("Descriptionrent").toString().length() > 180) {
					descrentlong.setText(companyHash.get("Descriptionrent").toString().substring(0, 180) + "..");
					morerent.setVisibility(View.VISIBLE);
				} else {
					descrentlong.setText(companyHash.get("Descriptionrent").toString());
					morerent.setVisibility(View.GONE);
				}
				rentVis = true;
				final ImageView imgrowtitle2 = (ImageView) findViewById(R.id.imgrowtitle2);

				// The rent header's row image is sized from descrent's height, as for the other
				// title rows.
				if ((!imgtitle.equals("")) && (!imgtitle.equals("null"))){ 
					String url = UserFunctions.getUrl(imgtitle);
					imageLoader = new ImageLoader(getApplicationContext());
					ViewGroup.LayoutParams params13 = imgrowtitle2.getLayoutParams();
					int height1 = UserFunctions.getHeight(descrent);
					params13.height = height1 + Math.round(getResources().getDisplayMetrics().density * Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					imgrowtitle2.setLayoutParams(params13);
					imageLoader.DisplayImage(url, imgrowtitle2);
				} else {
					imgrowtitle2.setVisibility(View.GONE);
				}
			}
			// Expands the rent text in place without closing other sections.
			morerent.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					descrentlong.setText(companyHash.get("Descriptionrent").toString());
					morerent.setVisibility(View.GONE);
				}
			}); 

			// Opening the company section shows the full Descriptioncompany, hides its own arrow
			// and the rent text, and shows the arrows of the other filled sections.
			final View.OnClickListener compclick = new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					desclong.setText(companyHash.get("Descriptioncompany").toString());
					pricedesc.setVisibility(View.GONE);
					openingdesc.setVisibility(View.GONE);
					desclong.setVisibility(View.VISIBLE);
					more.setVisibility(View.GONE);
					extradesc.setVisibility(View.GONE);
					descrentlong.setVisibility(View.GONE);
					morerent.setVisibility(View.GONE);
						if (descVis) {
							image1.setVisibility(View.GONE);
						}
						if (openVis) {
							image2.setVisibility(View.VISIBLE);
						}
						if (pricVis) {
							image3.setVisibility(View.VISIBLE);
						}
						if (extrVis) {
							image4.setVisibility(View.VISIBLE);
						}
						if (rentVis) {
							image9.setVisibility(View.VISIBLE);
                        }
					}
			};
			desc.setOnClickListener(compclick); 
			// Only "" counts as empty for Descriptioncompany; with text, descVis is set in both
			// cases below.
			if (companyHash.get("Descriptioncompany").toString().equals("")) {
				desc.setVisibility(View.GONE);
				desclong.setVisibility(View.GONE);
				divider3.setVisibility(View.GONE);
				more.setVisibility(View.GONE);
				image1.setVisibility(View.GONE);
			} else {
				// When there is no rent text the company text opens by default, cut at 180
				// characters like the rent text; otherwise it stays closed and rent is the open
				// section.
				if (!rentVis) {
					if (companyHash.get("Descriptioncompany").toString().length() > 180) {
						desclong.setText(companyHash.get("Descriptioncompany").toString().substring(0, 180) + "..");
						more.setVisibility(View.VISIBLE);
					} else {
						desclong.setText(companyHash.get("Descriptioncompany").toString());
						more.setVisibility(View.GONE);
					}
					desclong.setVisibility(View.VISIBLE);
					image1.setVisibility(View.GONE);
					descrent.setVisibility(View.GONE);
					descrentlong.setVisibility(View.GONE);
					image9.setVisibility(View.GONE);
				}
				descVis = true;
			}

			more.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					desclong.setText(companyHash.get("Descriptioncompany").toString());
					more.setVisibility(View.GONE);
				}
			}); 

			TextView opening = (TextView)findViewById(R.id.opening);
			if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(fontTitle);
				opening.setTypeface(myTypeface);
			}
			opening.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
			opening.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			opening.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			if ((this.settings.getString("openbacktitle", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				opening.setBackgroundColor(UserFunctions.getColor(this.settings.getString("openbacktitle", null)));
			} else {
				UserFunctions.setBg(opening, titlesBackground);
			}
			// Opening hours follow the same pattern: show their own text, hide the others and the
			// "more" links, and hide only their own arrow.
			final View.OnClickListener opencompclick = new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					openingdesc.setVisibility(View.VISIBLE);
					pricedesc.setVisibility(View.GONE);
					desclong.setVisibility(View.GONE);
					more.setVisibility(View.GONE);
					extradesc.setVisibility(View.GONE);
					morerent.setVisibility(View.GONE);
					descrentlong.setVisibility(View.GONE);
						if (descVis) {
							image1.setVisibility(View.VISIBLE);
						}
						if (openVis) {
							image2.setVisibility(View.GONE);
						}
						if (pricVis) {
							image3.setVisibility(View.VISIBLE);
						}
						if (extrVis) {
							image4.setVisibility(View.VISIBLE);
						}
						if (rentVis) {
							image9.setVisibility(View.VISIBLE);
                        }
					}
			};     
			opening.setOnClickListener(opencompclick); 

			View divider4 = findViewById(R.id.divider4);
			divider4.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) divider4.getLayoutParams();
			params8.height = lineSize;
			params8.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10))); 
			divider4.setLayoutParams(params8);

			ImageView imgrowopen = (ImageView) findViewById(R.id.imgrowopen);
			// An empty Openingdescription hides the opening header, divider, arrow and row image;
			// a filled one also stops the full rent text at the end.
			if (companyHash.get("Openingdescription").toString().equals("")) {
				opening.setVisibility(View.GONE);
				divider4.setVisibility(View.GONE);
				image2.setVisibility(View.GONE);
				imgrowopen.setVisibility(View.GONE);
			} else {
				openingdesc.setText(companyHash.get("Openingdescription").toString());
				openVis = true;
				// Opening text starts open when either description is shorter than 300 characters;
				// a missing one counts as length 0, so a 500-character rent text with an empty
				// company text still opens it.
				if ((companyHash.get("Descriptionrent").toString().length() < 300) || (companyHash.get("Descriptioncompany").toString().length() < 300)) {
					openingdesc.setVisibility(View.VISIBLE);
					if (openVis) {
						image2.setVisibility(View.GONE);
					}
				}
				if ((!imgtitle.equals("")) && (!imgtitle.equals("null"))){ 
					String url = UserFunctions.getUrl(imgtitle);
					imageLoader = new ImageLoader(getApplicationContext());
					ViewGroup.LayoutParams params14 = imgrowopen.getLayoutParams();
					int height1 = UserFunctions.getHeight(opening);
					params14.height = height1 + Math.round(getResources().getDisplayMetrics().density * Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					imgrowopen.setLayoutParams(params14);
					imageLoader.DisplayImage(url, imgrowopen);
				} 
				expandRent = false;
			} 

			TextView price = (TextView)findViewById(R.id.price);
			if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(fontTitle);
				price.setTypeface(myTypeface);
			}	
			price.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
			price.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			price.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			UserFunctions.setBg(price, titlesBackground);	
			// The price header shows the price text and hides the others, with the same arrow rule
			// as the other sections.
			final View.OnClickListener pricclick = new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					pricedesc.setVisibility(View.VISIBLE);
					openingdesc.setVisibility(View.GONE);
					desclong.setVisibility(View.GONE);
					more.setVisibility(View.GONE);
					extradesc.setVisibility(View.GONE);
					morerent.setVisibility(View.GONE);
					descrentlong.setVisibility(View.GONE);
						if (descVis) {
							image1.setVisibility(View.VISIBLE);
						}
						if (openVis) {
							image2.setVisibility(View.VISIBLE);
						}
						if (pricVis) {
							image3.setVisibility(View.GONE);
						}
						if (extrVis) {
							image4.setVisibility(View.VISIBLE);
						}
						if (rentVis) {
							image9.setVisibility(View.VISIBLE);
                        }
					}
			};     
			price.setOnClickListener(pricclick);

			View divider5 = findViewById(R.id.divider5);
			divider5.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			// divider5 and divider6 get new params with the line height and no margins, unlike the
			// other dividers.
			LinearLayout.LayoutParams parm5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineSize);
			divider5.setLayoutParams(parm5);
			// Pricedescription follows the opening rule: shown open when either description is
			// under 300 characters, and it stops the full rent text.
			if (companyHash.get("Pricedescription").toString().equals("")) {
				price.setVisibility(View.GONE);
				divider5.setVisibility(View.GONE);
				image3.setVisibility(View.GONE);
			} else {
				pricedesc.setText(companyHash.get("Pricedescription").toString());
				if ((companyHash.get("Descriptionrent").toString().length() < 300) || (companyHash.get("Descriptioncompany").toString().length() < 300)) {
					pricedesc.setVisibility(View.VISIBLE);
					if (openVis) {
						image3.setVisibility(View.GONE);
					}
				}
				pricVis = true;
				expandRent = false;
			} 

			TextView extra = (TextView)findViewById(R.id.extra);
			if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(fontTitle);
				extra.setTypeface(myTypeface);
			}
			extra.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
			extra.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			extra.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			UserFunctions.setBg(extra, titlesBackground);	
			// The extra header shows the Remark text and hides the others, with the same arrow
			// rule.
			final View.OnClickListener extrclick = new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					openingdesc.setVisibility(View.GONE);
					pricedesc.setVisibility(View.GONE);
					desclong.setVisibility(View.GONE);
					more.setVisibility(View.GONE);
					extradesc.setVisibility(View.VISIBLE);
					morerent.setVisibility(View.GONE);
					descrentlong.setVisibility(View.GONE);
						if (descVis) {
							image1.setVisibility(View.VISIBLE);
						}
						if (openVis) {
							image2.setVisibility(View.VISIBLE);
						} 
						if (pricVis) {
							image3.setVisibility(View.VISIBLE);
						} 
						if (extrVis) {
							image4.setVisibility(View.GONE);
						}
						if (rentVis) {
							image9.setVisibility(View.VISIBLE);
                        }
					}
			};
			extra.setOnClickListener(extrclick);
			View divider6 = findViewById(R.id.divider6);
			divider6.setBackgroundColor(UserFunctions.getColor(this.settings.getString("linecolor", null)));
			LinearLayout.LayoutParams parm6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineSize);
			divider6.setLayoutParams(parm6);
			// Remark fills the extra section by the same rules as the price section.
			if (companyHash.get("Remark").toString().equals("")) {
				extra.setVisibility(View.GONE);
				divider6.setVisibility(View.GONE);
				image4.setVisibility(View.GONE);
			} else {
				extradesc.setText(companyHash.get("Remark").toString());
				if ((companyHash.get("Descriptionrent").toString().length() < 300) || (companyHash.get("Descriptioncompany").toString().length() < 300)) {
					extradesc.setVisibility(View.VISIBLE);
					if (openVis) {
						image4.setVisibility(View.GONE);
					}
				}
				extrVis = true;
				expandRent = false;
			}

			RelativeLayout preblocklay = (RelativeLayout)findViewById(R.id.preblock);
			ImageView imgrowpre = (ImageView) findViewById(R.id.imgrowpre);	
			// The pre, head and post blocks need their title to have text and R.string.type to
			// equal "3"; otherwise the block and its row image are hidden.
			if (companyHash.get("PreTitle").toString().equals("") || companyHash.get("PreTitle").toString().equals("null") || !getResources().getString(R.string.type).equals("3")) {
				preblocklay.setVisibility(View.GONE);
				imgrowpre.setVisibility(View.GONE);
			} else { 
				TextView pretitle = (TextView)findViewById(R.id.pretitle);
				TextView pre = (TextView)findViewById(R.id.pre);
				pretitle.setText(companyHash.get("PreTitle").toString());	
				pre.setText(companyHash.get("Pre").toString());
				if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					Typeface myTypeface = Typeface.createFromFile(fontTitle);
					pretitle.setTypeface(myTypeface);
				}
				if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
					pre.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
					pre.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
				}
				// Styling mirrors the sections above; the title's bottom padding is 5 dp unless a
				// ...backtitle color is set, which gives 10 dp and a top margin.
				pretitle.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
				pretitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
				if ((this.settings.getString("prebacktitle", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					pretitle.setBackgroundColor(UserFunctions.getColor(this.settings.getString("prebacktitle", null)));
					pretitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) pretitle.getLayoutParams();
					parms.setMargins(0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);
					pretitle.setLayoutParams(parms);
				} else {
					pretitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),5)));
					UserFunctions.setBg(pretitle, titlesBackground);	
				}
				if ((this.settings.getString("preback", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					pre.setBackgroundColor(UserFunctions.getColor(this.settings.getString("preback", null)));
					pre.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
				}
				if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					Typeface myTypeface = Typeface.createFromFile(font);
					pre.setTypeface(myTypeface);
				}
				pre.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				if ((!imgtitle.equals("")) && (!imgtitle.equals("null"))){ 
					String url = UserFunctions.getUrl(imgtitle);
					imageLoader = new ImageLoader(getApplicationContext());
					ViewGroup.LayoutParams params17 = imgrowpre.getLayoutParams();
					int height1 = UserFunctions.getHeight(pretitle);
					params17.height = height1 + Math.round(getResources().getDisplayMetrics().density * Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					imgrowpre.setLayoutParams(params17);
					imageLoader.DisplayImage(url, imgrowpre);
				}		
				expandRent = false;
			}
			// The head block uses HeadTitle and Head by the same rules as the pre block.
			RelativeLayout headblocklay = (RelativeLayout)findViewById(R.id.headblock);
			ImageView imgrowhead = (ImageView) findViewById(R.id.imgrowhead);	
			if (companyHash.get("HeadTitle").toString().equals("") || companyHash.get("HeadTitle").toString().equals("null") || !getResources().getString(R.string.type).equals("3")) {
				headblocklay.setVisibility(View.GONE);
				imgrowhead.setVisibility(View.GONE);
			} else { 
				TextView headtitle = (TextView)findViewById(R.id.headtitle);
				TextView head = (TextView)findViewById(R.id.head);
				headtitle.setText(companyHash.get("HeadTitle").toString());
				head.setText(companyHash.get("Head").toString());
				if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					Typeface myTypeface = Typeface.createFromFile(fontTitle);
					headtitle.setTypeface(myTypeface);
				}
				if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
					head.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
					head.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
				}
				headtitle.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
				headtitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
				headtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),5)));
				if ((this.settings.getString("headbacktitle", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					headtitle.setBackgroundColor(UserFunctions.getColor(this.settings.getString("headbacktitle", null)));
					headtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) headtitle.getLayoutParams();
					parms.setMargins(0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);
					headtitle.setLayoutParams(parms);
				} else {
					headtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),5)));
					UserFunctions.setBg(headtitle, titlesBackground);	
				}
				if ((this.settings.getString("headback", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					head.setBackgroundColor(UserFunctions.getColor(this.settings.getString("headback", null)));
					head.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
				}
				if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					Typeface myTypeface = Typeface.createFromFile(font);
					head.setTypeface(myTypeface);
				}
				head.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				if ((!imgtitle.equals("")) && (!imgtitle.equals("null"))){ 
					String url = UserFunctions.getUrl(imgtitle);
					imageLoader = new ImageLoader(getApplicationContext());
					ViewGroup.LayoutParams params17 = imgrowhead.getLayoutParams();
					int height1 = UserFunctions.getHeight(headtitle);
					params17.height = height1 + Math.round(getResources().getDisplayMetrics().density * Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					imgrowhead.setLayoutParams(params17);
					imageLoader.DisplayImage(url, imgrowhead);
				}		
				expandRent = false;
			}
			// The post block uses PostTitle and Post by the same rules as the pre block.
			RelativeLayout postblocklay = (RelativeLayout)findViewById(R.id.postblock);
			ImageView imgrowpost = (ImageView) findViewById(R.id.imgrowpost);	
			if (companyHash.get("PostTitle").toString().equals("") || companyHash.get("PostTitle").toString().equals("null") || !getResources().getString(R.string.type).equals("3")) {
				postblocklay.setVisibility(View.GONE);
				imgrowpost.setVisibility(View.GONE);
			} else { 
				TextView posttitle = (TextView)findViewById(R.id.posttitle);
				TextView post = (TextView)findViewById(R.id.post);
				posttitle.setText(companyHash.get("PostTitle").toString());
				post.setText(companyHash.get("Post").toString());
				if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					Typeface myTypeface = Typeface.createFromFile(fontTitle);
					posttitle.setTypeface(myTypeface);
				}
				if (!this.settings.getString("textbackgroundcolor", null).equals("")) {
					post.setBackgroundColor(UserFunctions.getColor(this.settings.getString("textbackgroundcolor", null)));
					post.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15),(int) UserFunctions.dipToPixels(getApplicationContext(),15));
				}
				posttitle.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
				posttitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
				posttitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),5)));
				if ((this.settings.getString("postbacktitle", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					posttitle.setBackgroundColor(UserFunctions.getColor(this.settings.getString("postbacktitle", null)));
					posttitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) posttitle.getLayoutParams();
					parms.setMargins(0,Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),0,0);
					posttitle.setLayoutParams(parms);
				} else {
					posttitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),5)));
					UserFunctions.setBg(posttitle, titlesBackground);	
				}
				if ((this.settings.getString("postback", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					post.setBackgroundColor(UserFunctions.getColor(this.settings.getString("postback", null)));
					post.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
				}
				if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
				{
					Typeface myTypeface = Typeface.createFromFile(font);
					post.setTypeface(myTypeface);
				}
				post.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
				if ((!imgtitle.equals("")) && (!imgtitle.equals("null"))){ 
					String url = UserFunctions.getUrl(imgtitle);
					imageLoader = new ImageLoader(getApplicationContext());
					ViewGroup.LayoutParams params17 = imgrowpost.getLayoutParams();
					int height1 = UserFunctions.getHeight(posttitle);
					params17.height = height1 + Math.round(getResources().getDisplayMetrics().density * Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
					imgrowpost.setLayoutParams(params17);
					imageLoader.DisplayImage(url, imgrowpost);
				}		
				expandRent = false;
			}
		}

		// These three buttons are present in both the HTML and native modes and are handled for
		// both.
		Button buttonInterAction = (Button) findViewById(R.id.buttonInterAction);
		UserFunctions.styleButton(buttonInterAction, getApplicationContext());
		new AttemptButtonBackground (buttonInterAction, getApplicationContext()).execute();
        Button buttonpdf = (Button) findViewById(R.id.buttonpdf);
		UserFunctions.styleButton(buttonpdf, getApplicationContext());
		new AttemptButtonBackground (buttonpdf, getApplicationContext()).execute();
        Button buttonhistory = (Button) findViewById(R.id.buttonhistory);
		UserFunctions.styleButton(buttonhistory, getApplicationContext());
		new AttemptButtonBackground (buttonhistory, getApplicationContext()).execute();

        // The PDF link goes through UserFunctions.getUrl before the browser opens it.
        if (companyHash.get("LinkPDF").toString().equals("") || companyHash.get("LinkPDF").toString().equals("null")) {
            buttonpdf.setVisibility(View.GONE);       
        } else {
            buttonpdf.setText(companyHash.get("LinkPDFTitle").toString());
            buttonpdf.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(UserFunctions.getUrl(companyHash.get("LinkPDF").toString())));
                    startActivity(i);  
                    overridePendingTransition(0,0); 
                }
            });
            expandRent = false;
        }

        // The history button opens ListActivity with catid "4" and headcatid "57" for this
        // company (compid, from the companyid extra).
        if (companyHash.get("History").toString().equals("") || companyHash.get("History").toString().equals("null")) {
		buttonhistory.setVisibility(View.GONE);
		} else {
			buttonhistory.setText(companyHash.get("History").toString());
			buttonhistory.setOnClickListener(new  View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), ListActivity.class);
					i.putExtra("title", companyHash.get("History").toString());
					i.putExtra("catid", "4");
					i.putExtra("companyid", compid);
					i.putExtra("headcatid", "57");
					startActivity(i);  
					overridePendingTransition(0,0); 
				}
			});
			expandRent = false;
		}

		// With an Intertitle key, the PDF and history buttons are wired again with the same
		// listeners, which simply replace those set above.
		if (companyHash.containsKey("Intertitle")) {   
			actionButtonTitle = companyHash.get("Buttontitle").toString();
			final TextView interTitle = (TextView) findViewById(R.id.interTitle);
			final TextView interDesc = (TextView) findViewById(R.id.interDesc);
			if ((fontTitle.exists()) && (this.settings.getString("titlesfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(fontTitle);
				interTitle.setTypeface(myTypeface);
			}
			if ((font.exists()) && (this.settings.getString("textfont", null).length() > 4) && (UserFunctions.readFilePermission(getApplicationContext()))) 
			{
				Typeface myTypeface = Typeface.createFromFile(font);
				interDesc.setTypeface(myTypeface);
			}
			interTitle.setTextSize(Integer.parseInt(this.settings.getString("titlesfontsize", null)));
			interTitle.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			interTitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)), Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(),10)));
			UserFunctions.setBg(interTitle, titlesBackground);

			if ((companyHash.get("Intertitle").toString().equals("")) || (companyHash.get("Intertitle").toString().equals("null")))  {
				interTitle.setVisibility(View.GONE);
			} else {
				interTitle.setText(companyHash.get("Intertitle").toString());
				interVis = true;
			}
			if ((companyHash.get("Interdesc").toString().equals("")) || (companyHash.get("Interdesc").toString().equals("null")))  {
				interDesc.setVisibility(View.GONE);
			} else {
				interDesc.setText(companyHash.get("Interdesc").toString());
			}
			if ((companyHash.get("LinkPDF").toString().equals("")) || (companyHash.get("LinkPDF").toString().equals("null")))  {
				buttonpdf.setVisibility(View.GONE);
			} else {
				buttonpdf.setText(companyHash.get("LinkPDFTitle").toString());
				buttonpdf.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(UserFunctions.getUrl(companyHash.get("LinkPDF").toString())));
						startActivity(i);  
						overridePendingTransition(0,0); 
					}
				});
			}
			if ((companyHash.get("History").toString().equals("")) || (companyHash.get("History").toString().equals("null")))  {
				buttonhistory.setVisibility(View.GONE);
			} else {
				buttonhistory.setText(companyHash.get("History").toString());
				buttonhistory.setOnClickListener(new  View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), ListActivity.class);	
						i.putExtra("title", companyHash.get("History").toString());
						i.putExtra("catid", "4");
						i.putExtra("companyid", compid);
						i.putExtra("headcatid", "57");
						startActivity(i);  
						overridePendingTransition(0,0); 
					}
				});
			}

			// The interaction button is hidden for admins, who get the edit button instead; other
			// users get the floating mail button, which also ends in clickAction.
			if ((companyHash.get("Buttonactiontitle").toString().equals("")) || (companyHash.get("Buttonactiontitle").toString().equals("null")))  {
				buttonInterAction.setVisibility(View.GONE);
			} else {
				buttonInterAction.setText(companyHash.get("Buttonactiontitle").toString());
				buttonInterAction.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickAction();
					}
				});
				if (user.get("isadmin").toString().equals("true")) {	
					buttonInterAction.setVisibility(View.GONE);
				} else {
					showButtonAction();		
				}
			}
			expandRent = false;
		} else {
			buttonInterAction.setVisibility(View.GONE);
		}

		// expandRent is still true only when none of opening, price, remark, pre, head, post, PDF,
		// history or interaction content exists; then the rent text is shown in full with no
		// "more" link.
		if (expandRent) {
			descrentlong.setText(companyHash.get("Descriptionrent").toString());
			morerent.setVisibility(View.GONE);
		}

		// Any exception in the picture or map setup, for example a Photos value that is not a
		// JSONArray or an empty array, is only printed, leaving the screen without a picture.
		try {
			if ((this.settings.getBoolean("showimagemap",false)) && (!html)) {
				// With Photos the map frame is hidden and the picture shown; without Photos the
				// picture is hidden and the map requested.
				if (companyHash.containsKey("Photos")) {
					frame.setVisibility(View.GONE);
					divider1.setVisibility(View.GONE);
					if (!companyHash.get("Photos").toString().equals("") && !companyHash.get("Photos").toString().equals("null")) 
					{  
						JSONArray photos = (JSONArray) companyHash.get("Photos");
						imageLoader = new ImageLoader(getApplicationContext());
						imageLoaderGet = new ImageLoaderGet(getApplicationContext());
						JSONObject firstPhoto = photos.getJSONObject(0);
						pic = firstPhoto.getString("Text");
						pic = UserFunctions.getUrl(pic);
						// With more than one photo the first is shown at once and the slider
						// starts 100 ms later; sliding keeps a second start from scheduling it
						// twice.
						if (photos.length() > 1) {
							picas = new ArrayList<String>();
							for (int i=0;i<photos.length();i++) {
								if (i!=5) {
									JSONObject photo = photos.getJSONObject(i);
									String url = photo.getString("Text");
									picas.add(url);
								} else {
									break;
								}
							}
								if (sliding==false)
								{
									sliding=true;
									imageLoader.DisplayImage(pic,imageCompany);
									timerHandler.postDelayed(slider, 100);
								}
						} else {
							imageLoader.DisplayImage(pic,imageCompany);
						}
						imageLoader = new ImageLoader(getApplicationContext());
						imageCompany.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {	
								showPhoto();
							}
						});
					}	 
				} else {
					// Without photos the map takes the picture's place; onMapReady still hides it
					// when the company has no coordinates.
					imageCompany.setVisibility(View.GONE);
					initializeMap();
				}
			} else {
				imageCompany.setVisibility(View.GONE);
				frame.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);  
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		// Admins get the floating edit button unless the screen was opened with "info".
		if (user.get("isadmin").toString().equals("true")) {	
			if(!info) {
				showButton();
			}
		}
	}

	// Reads SETTINGS, sets up the action bar and creates the database handler; it runs before any
	// layout is set, so the overlay feature may still be requested.
	public void setGeneral() {
		settings=getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        showHeader=settings.getBoolean("showheader", false);

        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
        } else {
	        // Without a header the ConOver style and an overlay action bar are used, with both bar
	        // backgrounds fully transparent ("#00000000").
	        getTheme().applyStyle(R.style.ConOver, true);
	    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	    	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	    	getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
		// Landscape always gets a solid black bar, even with the header hidden.
		if (landscape) {
	    	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
	    	getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		}
        
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// db is first created here, so nothing before setGeneral may use it.
		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(),this);
		// Header styling and the back button are applied through the window's root view, which
		// exists before setContentView.
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	// Background setter if we have one
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackground() {
		// The scroll view gets the general background color first; a background image below makes
		// it transparent instead.
		ScrollView scroll=(ScrollView)findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		SharedPreferences settings=getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		
    	// With the header hidden, the content starts lower by screen height divided by
    	// heightheader: a 1920 px screen and heightheader 12 give 160 px. heightheader must not be
    	// 0 here, as the integer division would throw.
    	if (!showHeader) {
			int actionBarHeight = settings.getInt("heightheader", 0);
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			h =  size.y / actionBarHeight;
			scroll.setPadding(0,h,0,0);
    	}
		
		back=((LinearLayout)findViewById(R.id.back));

		// A background image makes the scroll view transparent and is fetched on the thread pool,
		// not the serial executor, so it does not wait behind the AttemptButtonBackground tasks
		// started with execute().
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground task = new AttemptBackground();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		// The title label and header logo are only added in portrait.
		if (!landscape) {
			showTitleBelow();
			showHeaderLogo();
		}
	}
	
	// Styles the label that shows the screen title below the header from the showtitlebelow...
	// settings, or hides it when that option is off.
	public void showTitleBelow() {
		TextView lbl=(TextView)findViewById(R.id.titlebelow);
		if (showTitleBelow) {
        	if (!settings.getString("showtitlebelowfont", null).equals("")) {
           		File file=new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
           		if (file.exists() && settings.getString("showtitlebelowfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext())) {
	        		final Typeface tf = Typeface.createFromFile(file);     		
	        	    lbl.setTypeface(tf);	
           		}
        	}
			
    		// A size of 0 or less hides the label.
    		if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
    			lbl.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
    		} else {
    			lbl.setVisibility(View.GONE);
    		}
    		lbl.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));        	

        	GradientDrawable.Orientation gradient=GradientDrawable.Orientation.TOP_BOTTOM;
        	if (settings.getString("showtitlebelowgradient", null).equals("1")) gradient=GradientDrawable.Orientation.LEFT_RIGHT;
            // Background colors use the same rule as the title border: parsed hex minus 16777216
            // makes them opaque. "00000000" would give 0 - 16777216 = 0xFF000000, opaque black, so
            // that value is replaced by a fully transparent gradient.
            GradientDrawable bg = new GradientDrawable(gradient,
                    new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216,
                    		   Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216});
            if (settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000")) bg = new GradientDrawable(gradient,
                    new int[] {0,0});
            if (settings.getString("showtitlebelowcorner", null).equals("1")) bg.setCornerRadius(10);
            
            bg.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);
    		// Alignment 0 is left, 1 centered, 2 right; other values keep the layout's gravity.
    		if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) lbl.setGravity(Gravity.LEFT);
    		if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) lbl.setGravity(Gravity.CENTER);
    		if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) lbl.setGravity(Gravity.RIGHT);

    		// Side margins are 10 dp plus submenumarginleftright; top and bottom margins are 20
    		// dp.
    		int left=Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
    		int right=Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+settings.getInt("submenumarginleftright", 0)));
    		int top=Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        	    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	params.setMargins(left, top, right, top);
        	lbl.setLayoutParams(params);        	
        	UserFunctions.setBg(lbl, bg);
    		lbl.setText(title);
    		lbl.setVisibility(View.VISIBLE);
		} else 
			lbl.setVisibility(View.GONE);
	}

// Pads the home icon by percentages of the screen width and adds the header logo image at the top
// of R.id.list.
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public void showHeaderLogo() {
	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	Point size = new Point();
	display.getSize(size);
	// All four paddings scale with the screen width, top and bottom included: 5 percent of a 1080
	// px width is 54 px.
	int paddingleft = size.x*settings.getInt("headerpaddingleft", 0)/100;
	int paddingtop = size.x*settings.getInt("headerpaddingtop", 0)/100;	
	int paddingright = size.x*settings.getInt("headerpaddingright", 0)/100;
	int paddingbottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;

	ImageView imgH=((ImageView)findViewById(android.R.id.home));
	imgH.setPadding(paddingleft,paddingtop,paddingright,paddingbottom);

		_root = (ViewGroup) findViewById(R.id.list);
        
		_view = new ImageView(this);

        String url = settings.getString("logoheader", null);
          
        // These sizes also set the bounds onTouch uses.
        width = size.x;
        height = size.y;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=0;
		// The -14 px top margin pulls the logo slightly above the list's top edge.
		lp.topMargin=-14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);

		_view.setBackgroundColor(UserFunctions.getColor(null));

		new ImageLoader(getApplicationContext()).DisplayImage(url, _view);		

		_view.setLayoutParams(lp);
	
		_root.addView(_view);
	}
	
	// Leaving with items in the order asks first; with num at 0 the screen closes without an
	// animation.
	@Override
	public void onBackPressed() {
		if (getSharedPreferences("order", Context.MODE_PRIVATE).getInt("num", 0)>0) {
			showAlert(getResources().getString(R.string.order_delete));
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	// Delete only closes the screen and does not change the order preferences itself; Cancel keeps
	// the screen open.
	public void showAlert(String msg) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 
		alert.setTitle(getResources().getString(R.string.orderview));
		alert.setMessage(msg);
		
		alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    finish();
				overridePendingTransition(0, 0);
			}
		});
		alert.show();		
	}
	
	// Adds the draggable edit button for admins: a square of one fifth of the screen width, placed
	// at the right edge at flybuttonheight percent of the screen height. An image from
	// flybuttonimagepen is used when set, otherwise a drawn rounded shape with the edit icon.
	public void showButton() {
		_root = (ViewGroup) findViewById(R.id.list);
        
		_view = new ImageView(this);
		
		SharedPreferences settings=getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

		String url=settings.getString("flybuttonimagepen", null);
    	Boolean image = true;
    	if (url.equals("")) {
    		image = false;
    	}
		//imageview parameters
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		// For a 1080 px wide screen the button is 216 px square with a left margin of 1080-216-15
		// = 849.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width/5, width/5);
		_view.setPadding(15,15,15,15);
		lp.leftMargin = width-width/5-15;
		lp.topMargin = size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
		lp.bottomMargin = -250;
		lp.rightMargin = -width/5;

		if (image) {

			_view.setBackgroundColor(UserFunctions.getColor(null));

			url=UserFunctions.getUrl(url);

			new ImageLoader(getApplicationContext()).DisplayImage(url, _view);				

         } else {
	 		// The drawn shape takes corner radius, fill, border width and border color from the
	 		// flybutton... settings, all of which must be stored.
	 		GradientDrawable bg = new GradientDrawable();
	 		bg.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
     		bg.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
     		bg.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)),UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
     		UserFunctions.setBg(_view, bg);
     		
     		Drawable d = getResources().getDrawable(R.drawable.ic_edit);
     		d.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
     		_view.setImageDrawable(d);
         }
       
		_view.setLayoutParams(lp);			
		// Touch handling is done by onTouch, which treats a short press as a tap, so no click
		// listener is set.
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}	

	// Same floating button as showButton, but with flybuttonimagemail or the mail icon; used for
	// non-admins when an interaction button exists.
	public void showButtonAction() {
		_root = (ViewGroup) findViewById(R.id.list);
        
		_view = new ImageView(this);
		
		SharedPreferences settings=getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

		String url=settings.getString("flybuttonimagemail", null);

    	Boolean image = true;
    	if (url.equals("")) {
    		image = false;
    	}
    	
		//imageview parameters
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width/5, width/5);
		_view.setPadding(15,15,15,15);
		lp.leftMargin = width-width/5-15;
		lp.topMargin = size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
		lp.bottomMargin = -250;
		lp.rightMargin = -width/5;

		if (image) {

			_view.setBackgroundColor(UserFunctions.getColor(null));

			url=UserFunctions.getUrl(url);

			new ImageLoader(getApplicationContext()).DisplayImage(url, _view);				

         } else {
	 		GradientDrawable bg = new GradientDrawable();
	 		bg.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
      		bg.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
       		bg.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)),UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
      		UserFunctions.setBg(_view, bg);
      		
     		Drawable d = getResources().getDrawable(R.drawable.ic_mail);
     		d.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
     		_view.setImageDrawable(d);
       }
        
		_view.setLayoutParams(lp);			
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}	
	
	public void clickAction() {
		if (companyHash.get("Linkrent").toString().equals("") || companyHash.get("Linkrent").toString().equals("null")) {
			 if (companyHash.containsKey("Subitem")) {
				JSONArray arr=(JSONArray) companyHash.get("Subitem");
				if (arr.length()==0) {
					Intent in = new Intent(getApplicationContext(), InteractionActivity.class);
					in.putExtra("unit" , "");
					in.putExtra("id" , "0");
					in.putExtra("title" , extras.getString("title"));
	    			in.putExtra("openorderonly", false);
					startActivity(in);
					overridePendingTransition(0, 0);
			    } else if (arr.length()==1) {
					try {
						JSONObject	json_data = arr.getJSONObject(0);
					 	if (json_data.getString("Menu").equals("true")) {
							Intent in = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);
				    		in.putExtra("first", "true");
				    		if (extras.containsKey("landscape"))
				    			in.putExtra("landscape", "true");
							startActivity(in);
							overridePendingTransition(0, 0);
						} else {
				    		Intent in = new Intent(getApplicationContext(), InteractionActivity.class);
				    		in.putExtra("unit" , json_data.getString("Unit"));
				    		in.putExtra("id" , json_data.getString("Id"));
				    		in.putExtra("title" , extras.getString("title"));
			    			in.putExtra("openorderonly", false);
				    		startActivity(in);
				    		overridePendingTransition(0, 0);
						}
					} catch (JSONException e) {
					}
			    } else if (arr.length()>1)  {
					try {
						JSONObject	json_data = arr.getJSONObject(0);
					 	if (json_data.getString("Menu").equals("true")) {
							Intent in = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);
				    		in.putExtra("first", "true");
				    		if (extras.containsKey("landscape"))
				    			in.putExtra("landscape", "true");
							startActivity(in);
							overridePendingTransition(0, 0);
					 	} else {
							Intent in = new Intent(getApplicationContext(), ListSubItemsActivity.class);
					    	startActivity(in);
					    	overridePendingTransition(0, 0);
					 	}
					} catch (JSONException e) {
					}
	    		}

			 } else {
    				Intent in = new Intent(getApplicationContext(), InteractionActivity.class);
        			in.putExtra("unit" , "");
        			in.putExtra("id" , "0");
        			in.putExtra("title" , extras.getString("title"));
        			in.putExtra("openorderonly", false);
        			startActivity(in);
        			overridePendingTransition(0, 0);
			 }
		} else {
			Intent browserIntent;
			if (companyHash.get("Linkrent").toString().contains("http")) {
		    	browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(companyHash.get("Linkrent").toString()));
			} else {
		    	browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+companyHash.get("Linkrent").toString()));
			}
	    	startActivity(browserIntent);
		}
	}
    
	// Moves the floating button with the finger and turns a near-still press into a tap; returning
	// true keeps every event of the gesture coming here.
	@Override
	@SuppressWarnings("deprecation")
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates are used, so moving the view does not shift the reference the
		// finger is measured against.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Store the finger's offset from the view's margins so the view moves with the
				// finger instead of jumping its corner to it.
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;
				_xOld = X;
				_yOld = Y;
				break;
			case MotionEvent.ACTION_UP:
				// A release close to the press point counts as a click
				int deltaX = _xOld - X;
				int deltaY = _yOld - Y;
			    // The tolerance is width/80 in each direction, strictly: on a 1080 px screen
			    // 1080/80 is 13, so moves from -12 to 12 px count as a tap. Admins open EditItem
			    // when the active switch applies, else ModificationActivity; other users run
			    // clickAction.
			    if (deltaX < width/80 && deltaY < width/80 && deltaX > -width/80 && deltaY > -width/80) {
	    			if (db.getUserDetails().get("isadmin").equals("true")) {
	    				if (companyHash.containsKey("Changeactive")) {
		    				if (companyHash.get("Changeactive").toString().equals("true") && companyHash.get("Sponsored").equals("false"))
	    						 AllowEdit();
    				    	else 
	    						 ActionCompany();
	    				} else {
    						 ActionCompany();
    					}
		    		} else {
    						clickAction();
	    			}
			    }
				break;
			case MotionEvent.ACTION_MOVE:
				// The new margins are clamped so the button stays within the screen, shifted by
				// the list's own margins. The lowest top margin also leaves room for the padding h
				// and 40 px: with height 1920, width 1080, h 160 and no list margins it is
				// 1920-216-160-40 = 1504.
				LinearLayout.LayoutParams lpLayout = (LinearLayout.LayoutParams) _root.getLayoutParams();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				int newLeftMargin = X - _xDelta;
				if (newLeftMargin<-lpLayout.leftMargin) newLeftMargin = -lpLayout.leftMargin;
				if (newLeftMargin>width-width/5-lpLayout.leftMargin) newLeftMargin = width-width/5-lpLayout.leftMargin;
				int newTopMargin = Y - _yDelta;
				if (newTopMargin<-lpLayout.topMargin) newTopMargin = -lpLayout.topMargin;
				if (newTopMargin>height-width/5-lpLayout.bottomMargin*2-h-40) newTopMargin = height-width/5-lpLayout.bottomMargin*2-h-40;
		        layoutParams.leftMargin = newLeftMargin;
		        layoutParams.topMargin = newTopMargin;
		        // Negative right and bottom margins are set again on each move, as in showButton.
		        layoutParams.rightMargin = -250;
		        layoutParams.bottomMargin = -250;
		        view.setLayoutParams(layoutParams);
				break;
		}
		// Redraws the container after every event so the moved button appears at once.
		_root.invalidate();	
		return true;
	}

	// Sets the configured button color as background on every API level.
	public static void setNewBackground(Button button,Context context){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			button.setBackgroundColor(UserFunctions.getButtonColor(context));
		}else{
			BitmapFactory.decodeResource(context.getResources(),
			                       R.drawable.gradient);
			button.setBackgroundColor(UserFunctions.getButtonColor(context));
		}
	}
	
	public void showPhoto() {
		Intent in = new Intent(getApplicationContext(), FullScreenViewActivity.class);
   		in.putExtra("photos", companyHash.get("Photos").toString());
    	startActivity(in);
    	overridePendingTransition(0, 0);
	}


	// getMapAsync delivers the map to onMapReady on the main thread; once googleMap is set no new
	// request is made.
	private void initializeMap() {
		if (googleMap == null) {
			((MapFragment) getFragmentManager().findFragmentById(R.id.google)).getMapAsync(this);
		}
	}

	// Adds a marker for the company and, when a start point is known, a second marker and a
	// directions request whose route ParserTask draws. Lat and Longi go through
	// Double.parseDouble, so a non-numeric value throws here.
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		lati = companyHash.get("Lat").toString();
		longi = companyHash.get("Longi").toString();
		// An empty Lat or Longi hides the map frame; only "" is checked here.
		if (longi.equals("") || lati.equals("")) {
			frame.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		} else {
			PLACE = new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
			String name = companyHash.get("Companynamemap").toString();
			String myplace = getResources().getString(R.string.myplace);
			// No stored own position (null or "") counts as 0, so the park stands in below.
			double latown = latiown == null || latiown.equals("") ? 0 : Double.parseDouble(latiown);
			double lonown = longiown == null || longiown.equals("") ? 0 : Double.parseDouble(longiown);
			PLACEOWN = null;
			// Collects the marker points; the camera fit below reads PLACE and PLACEOWN directly.
			List<LatLng> mMarkerArray = new ArrayList<LatLng>();
            MarkerOptions options = new MarkerOptions();
            options.position(PLACE);
            googleMap.addMarker(options.title(name));
            mMarkerArray.add(PLACE);

			// Without an own position, fall back to the position of the park
			if (latown == 0 || lonown == 0) {
				// LatCompany and LongiCompany give the fallback start; the marker is then named
				// after the local record of the user's companyid.
				if (!companyHash.get("LatCompany").toString().equals("null") && !companyHash.get("LongiCompany").toString().equals("null")) {
					latown = Double.parseDouble(companyHash.get("LatCompany").toString());
					lonown = Double.parseDouble(companyHash.get("LongiCompany").toString());
					HashMap<String, String> user = db.getUserDetails();
					HashMap<String, Object> company = db.getParcWithId(user.get("companyid").toString());
					myplace = company.get("name").toString();
				}
			}
			// A start point exactly at 0 in latitude or longitude counts as unknown, so no second
			// marker and no route.
			if (latown != 0 && lonown != 0) {
				PLACEOWN = new LatLng(latown, lonown);
                options.position(PLACEOWN);
                googleMap.addMarker(options.title(myplace));
                mMarkerArray.add(PLACEOWN);
				String url = getMapsApiDirectionsUrl();
				ReadTask downloadTask = new ReadTask();
				downloadTask.execute(url);
			}
			// Zoom buttons are hidden; pinch zoom is not affected by this setting.
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			// Fit the camera to the markers once, then stop listening
			googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
				public void onCameraChange(CameraPosition arg0) {
                    // The camera is fitted in onCameraChange, which comes after the map has a
                    // size, and newLatLngBounds with 50 px padding needs that size. With one
                    // marker the zoom is 12, and any zoom above 15 is brought back to 15 on the
                    // company.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(PLACE);
					if (PLACEOWN != null) {
						builder.include(PLACEOWN);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
					} else googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PLACE, 12));
					if (googleMap.getCameraPosition().zoom > 15)
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PLACE, 15));
					googleMap.setOnCameraChangeListener(null);
				}
			});
            googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true skips the default marker behavior, so the map only opens the
                    // info window and does not move.
                    marker.showInfoWindow();
                    return true;
                }
            });
		}
	}

	// Needs PLACEOWN, which onMapReady sets before calling; for example it returns
	// .../directions/json?origin=52.0,4.3&destination=52.1,5.3&sensor=false.
	private String getMapsApiDirectionsUrl() {
		String str_origin = "origin=" + PLACEOWN.latitude + "," + PLACEOWN.longitude;
		String str_dest = "destination=" + PLACE.latitude + "," + PLACE.longitude;
		String sensor = "sensor=false";
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		String output = "json";
		return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
	}
	
	// Asks for a masked numeric code; the positive button carries the Actiontitle text and sends
	// the code through AttemptUnsubscribe. The soft keyboard is forced open so the user can type
	// at once.
	private void showAction() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.password));
		final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		alert.setView(input);
		alert.setPositiveButton(companyHash.get("Actiontitle").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				code = value.toString();
				new AttemptUnsubscribe().execute();
			}
		});
		alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog dialog = alert.show();
		final Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	// Restarts the slider after a pause; sliding is null only when onCreate returned early, and
	// then nothing is set up to restart.
	@Override
	protected void onResume() {
		super.onResume();
		if (sliding == null)
			return;
		if (!sliding) {
			// The restart shows picas[0] through imageLoader and then runs the slider from the
			// index it kept.
			if (picas != null && picas.size() > 1) {
				sliding = true;
				imageLoader.DisplayImage(picas.get(0), imageCompany);
				timerHandler.postDelayed(slider, 100);
			}
		}
	}

    // Only stores and colors the menu; the items are inflated in setupView once the company is
    // known.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        int color = UserFunctions.getHeaderIconColor(getApplicationContext());
        MenuColorizer.colorMenu(this, menu, color, 204);
        return true;
    }

    // Stops the slider on both handlers so no picture is fetched or faded while the screen is
    // hidden; sliding false lets onResume start it again.
    @Override
    protected void onPause() {
        handler.removeCallbacks(slider);
        timerHandler.removeCallbacks(slider);
        super.onPause();
        sliding = false;
    }

    // Home asks before leaving when an order holds items, the same as the back key. action_company
    // and edit both open EditItem when allowedit, else ModificationActivity; delete asks for
    // confirmation before AttemptDeleteCompany runs.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                SharedPreferences orderpref = getSharedPreferences("order", Context.MODE_PRIVATE);
                int orders = orderpref.getInt("num", 0);
                if (orders>0) {
                    showAlert(getResources().getString(R.string.order_delete));
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.action_company:
                if (allowedit)
                    AllowEdit();
                else
                    ActionCompany();
                break;
            case R.id.action_favcompany:
                new AttemptFavCompany().execute();
                break;
            case R.id.edit:
                if (allowedit)
                    AllowEdit();
                else
                    ActionCompany();
                break;
            case R.id.deletefav:
                new AttemptDeleteFavCompany().execute();
                break;
            case R.id.delete:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(getResources().getString(R.string.info));
                adb.setMessage(getResources().getString(R.string.suredelete));
                adb.setPositiveButton(R.string.delete, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new AttemptDeleteCompany().execute();
                    }});
                adb.setIcon(android.R.drawable.ic_dialog_alert);
                adb.setNegativeButton(R.string.cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }});
                adb.show();
                break;
            default:
                break;
        }
        // The item is passed on to the superclass after handling, for every id.
        return super.onOptionsItemSelected(item);
    }

	// Opens ModificationActivity with type "2" for headcatid "57" and "1" otherwise.
	public void ActionCompany() {
		Intent i = new Intent(getApplicationContext(), ModificationActivity.class);
		i.putExtra("compid", compid);
		if (headcatid != null && headcatid.equals("57"))
			i.putExtra("type", "2");
		else i.putExtra("type", "1");
		startActivity(i);
		overridePendingTransition(0, 0);
	}
	
	// Hands the editable fields to EditItem; every key read here must exist in companyHash, as
	// toString on a missing one throws.
	public void AllowEdit() {
		Intent i = new Intent(getApplicationContext(), EditItem.class);
		i.putExtra("compid", compid);
		i.putExtra("title", companyHash.get("Title").toString());
		i.putExtra("subtitle", companyHash.get("Subtitle").toString());
		i.putExtra("desc", companyHash.get("Descriptionrent").toString());
		i.putExtra("open", companyHash.get("Openingdescription").toString());
		i.putExtra("price", companyHash.get("Pricedescription").toString());
		i.putExtra("pr", companyHash.get("Price").toString());
		i.putExtra("phone", companyHash.get("Phoneedit").toString());
		i.putExtra("mobile", companyHash.get("Mobileedit").toString());
		i.putExtra("website", companyHash.get("Websiteedit").toString());
		i.putExtra("email", companyHash.get("Emailedit").toString());
		i.putExtra("street", companyHash.get("Addressedit").toString());
		i.putExtra("city", companyHash.get("Cityedit").toString());
		i.putExtra("zip", companyHash.get("Zipedit").toString());
		i.putExtra("head", companyHash.get("Head").toString());
		i.putExtra("headtitle", companyHash.get("HeadTitle").toString());
		i.putExtra("pre", companyHash.get("Pre").toString());
		i.putExtra("pretitle", companyHash.get("PreTitle").toString());
		i.putExtra("post", companyHash.get("Post").toString());
		i.putExtra("posttitle", companyHash.get("PostTitle").toString());
		i.putExtra("photo", pic);
		i.putExtra("changeaddress", companyHash.get("Changeaddress").toString());
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	// Sends the new active state and toasts on success; any other error code, including "ERR1000",
	// shows nothing.
	class AttemptChangeActive extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> user = db.getUserDetails();
				List params = new ArrayList();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("compid", compid));
				params.add(new BasicNameValuePair("active", active.toString()));
				JSONObject json = jsonParser.makeHttpRequest(ACTIVE_URL, "GET", params);
				// A null JSON object leaves the method returning null, which onPostExecute reads
				// as no server reply.
				if (json != null) return json.getString("ErrorCode");
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
			return null;
		}

		protected void onPostExecute(String errorcode) {
			pDialog.dismiss();
			if (errorcode != null) {
				if (errorcode.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.editsaved), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			} else {
				// With no reply, isOnline decides between the no-server and the no-internet
				// message.
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}
	
	// Adds the company to the favourites for the given date; error codes other than "0" show
	// nothing.
	class AttemptFavCompany extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> user = db.getUserDetails();
				List params = new ArrayList();
				params.add(new BasicNameValuePair("id", compid));
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("date", date));
				JSONObject json = jsonParser.makeHttpRequest(FAVCOMPANY_URL, "GET", params);
				if (json != null) return json.getString("ErrorCode");
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
			return null;
		}

		protected void onPostExecute(String errorcode) {
			pDialog.dismiss();
			if (errorcode != null) {
				if (errorcode.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.favitem), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			} else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}
	
	// Removes the company from the favourites and closes the screen on success; other error codes
	// show nothing.
	class AttemptDeleteFavCompany extends AsyncTask<String, String, String> {

		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HashMap<String, String> user = db.getUserDetails();
				List params = new ArrayList();
				params.add(new BasicNameValuePair("id", compid));
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("date", date));
				JSONObject json = jsonParser.makeHttpRequest(DELETEFAVCOMPANY_URL, "GET", params);
				if (json != null) return json.getString("ErrorCode");
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}
			return null;
		}

		protected void onPostExecute(String errorcode) {
			pDialog.dismiss();
			if (errorcode != null) {
				if (errorcode.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					finish();
					overridePendingTransition(0, 0);
				}
			} else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}
	
	// Fetches the general background image off the main thread and sets it on back; an IOException
	// yields null, which clears back's background.
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Drawable doInBackground(String... args) {
			// The URL is read from the preferences again inside the background thread.
			String urlim = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("generalbackgroundimage", null);
			try {
				return UserFunctions.drawableFromUrl(urlim);
			} catch (IOException e) {
				return null;
			}
		}

		protected void onPostExecute(Drawable draw) {
			// setBackground only exists from API 16; older versions use the deprecated setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(draw);
			} else {
				back.setBackground(draw);
			}
		}
	}

	// Fetches the company and stores it in companyHash; onPostExecute then either forwards to
	// another screen and finishes, or builds the view.
	class AttemptLoadCompany extends AsyncTask<String, String, String> {
		boolean failure = false; 
       @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CompanyActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        @Override
        protected String doInBackground(String... args) {
            String errorcode = null;
    		try {
    			HashMap<String, String> user = db.getUserDetails();
    			// lang and username come from the local user record; the position values may be
    			// null when nothing was stored.
    			String lang = user.get("lang").toString();
    			
    			// Building Parameters
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair("id", compid));
    			params.add(new BasicNameValuePair("lang", lang));
    			params.add(new BasicNameValuePair("longi", longiown));
    			params.add(new BasicNameValuePair("lati", latiown));
    			params.add(new BasicNameValuePair("accu", accuracy));
    			params.add(new BasicNameValuePair("username", user.get("username").toString()));
    			params.add(new BasicNameValuePair("pos", pos));
    			// getting JSON Object
    			JSONObject json = jsonParser.makeHttpRequest(COMPANY_URL,"GET", params);
    			
    			if(json != null){
    				errorcode = json.getString("ErrorCode");
					// Only a "0" reply replaces companyHash; on other codes the previous map
					// stays. A missing AllowEdit throws JSONException and makes the result
					// "ERR1000".
					if(errorcode.equals("0")){
						JSONObject companyobject = json.getJSONObject("Company");
						HashMap item = new HashMap();
						// Menu colors come from the same reply and are applied before the map is
						// stored.
						UserFunctions.setMenuColors(getApplicationContext(), json);
						companyHash = UserFunctions.putCompanyExt(item, companyobject);
						
						allowedit = json.getBoolean("AllowEdit");
						
					}
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    			return "ERR1000";
    		} 
 
            return errorcode;
        }
 
        /**
         * On complete, dismiss the progress dialog and handle the result
         * **/
        @Override
        protected void onPostExecute(String errorcode) {
            // dismiss the dialog once done
            pDialog.dismiss();
            if(errorcode != null){
				if(errorcode.equals("0")){
					// May be null when the company has no Subitem.
					JSONArray subarray = (JSONArray) companyHash.get("Subitem");

					// With Linkuse "true", a Linkpage opens WebActivity, else a Linkrent opens the
					// browser; either way this screen finishes and nothing is built.
					if(companyHash.get("Linkuse").toString().equals("true")){
						if(!companyHash.get("Linkpage").toString().trim().equals("") && !companyHash.get("Linkpage").toString().equals("null")){
							Intent i = new Intent(getApplicationContext(),WebActivity.class);
							i.putExtra("title",title);
							i.putExtra("link",companyHash.get("Linkpage").toString().trim());
							i.putExtra("linkwifi",companyHash.get("Linkpagewifi").toString().trim());
							i.putExtra("wifissid",companyHash.get("Wifissid").toString().trim());
		    				startActivity(i);
		    				overridePendingTransition(0, 0);
		    				finish();
		    				return;
						}
						else if(!companyHash.get("Linkrent").toString().equals("") && !companyHash.get("Linkrent").toString().equals("null")){
							Intent i;
							if(companyHash.get("Linkrent").toString().contains("http"))
								 i = new Intent(Intent.ACTION_VIEW, Uri.parse(companyHash.get("Linkrent").toString()));
							else
								 i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+companyHash.get("Linkrent").toString()));
							startActivity(i);
		    				overridePendingTransition(0, 0);
		    				finish();
		    				return;
						}

					}
					// Computed here as well as in setupView, so the flags hold even when the
					// screen forwards elsewhere.
					if(companyHash.containsKey("Order") && companyHash.get("Order").toString().equals("true")){
						order = true;
					}
					else if(companyHash.containsKey("Payment") && companyHash.get("Payment").toString().equals("true")){
						order = true;
					}
					else{
						order = false;
					}

					collapsed = true;
					if(companyHash.containsKey("Collapsed") && companyHash.get("Collapsed").toString().equals("false"))
						collapsed = false;
					
					collapsible=true;
					if(companyHash.containsKey("Collapsible") && companyHash.get("Collapsible").toString().equals("false"))
						collapsible = false;
					// The "reserve" extra or Showmenu "true" sends the user straight on, judged by
					// the first Subitem: Menu "true" opens the menu list, else an Interdesc opens
					// InteractionActivity with reserve set. In every other case, including no
					// Subitem, an empty array or a JSONException, setupView runs instead; && binds
					// before || in this condition.
					if(extras.containsKey("reserve") && extras.getString("reserve").equals("true") || companyHash.containsKey("Showmenu") && companyHash.get("Showmenu").toString().equals("true")){
						try{
						if(subarray != null){
							JSONObject sub = subarray.getJSONObject(0);
							if(sub.getString("Menu").equals("true")){
								Intent i = new Intent(getApplicationContext(),ListMenuSubItemsActivity.class);
								if(extras.containsKey("landscape"))
									i.putExtra("landscape", "true");

								if(extras.containsKey("objectmenid")){

									i.putExtra("objectmenid", extras.getString("objectmenid"));

									i.putExtra("item", getIntent().getSerializableExtra("item"));
									i.putExtra("companyid", extras.getString("companyid"));
								}
								
								// A LinkMenu replaces the prepared Intent with a browser Intent,
								// so the extras set above are dropped.
								if(!companyHash.get("LinkMenu").toString().equals("") && !companyHash.get("LinkMenu").toString().equals("null"))
									i = new Intent(Intent.ACTION_VIEW, Uri.parse(UserFunctions.getUrl(companyHash.get("LinkMenu").toString())));
								else{
									i.putExtra("first","true");
									i.putExtra("showchange","true");
									i.putExtra("title",extras.getString("title"));
									i.putExtra("catid",extras.getString("catid"));
									if(extras.containsKey("tablenr"))
										i.putExtra("tablenr",extras.getString("tablenr"));
								}
	        					// finish before startActivity still starts the next screen; this
	        					// one is removed from the back stack.
	        					finish();
	        					startActivity(i);
	        		    		overridePendingTransition(0, 0);
	        					return;
							}
							else if(companyHash.containsKey("Interdesc")){
								Intent i = new Intent(getApplicationContext(),InteractionActivity.class);
								i.putExtra("unit", sub.getString("Unit"));
								 i.putExtra("id", sub.getString("Id"));
								 i.putExtra("title",extras.getString("title"));
								 i.putExtra("desc",companyHash.get("Interdesc").toString());
								 i.putExtra("subcat",extras.getString("catid"));
								 i.putExtra("openorderonly",false);
								 if(extras.containsKey("tabletime")){
									 i.putExtra("tabletime",extras.getString("tabletime"));
									 i.putExtra("tableid",extras.getString("tableid"));
								 }
								 i.putExtra("reserve","true");
								 i.putExtra("showchange", "true");
								finish();
								startActivity(i);
			               		overridePendingTransition(0, 0);
			               		return;
							}
							else setupView();
						}
						else{
							setupView();
						}
						}catch(JSONException e){setupView();}
					}
					else{
						setupView();
					}

				}
				else{
					// ERR1000 comes from a JSONException in doInBackground; other codes are turned
					// into text by Errors.getError.
					if(errorcode.equals("ERR1000")){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					}
					else{
						Context context = getApplicationContext();
						String error = Errors.getError(errorcode, context);
						Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	                	toast.show();
					}

				}
			}
			else{
				// With no reply at all, isOnline decides between the no-server and the no-internet
				// message.
				if(UserFunctions.isOnline(getApplicationContext())){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		        	toast.show();
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
	        		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	        		toast.show();
				}
				
			}

        }
 
    }

	// Deletes the company and returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP finishes the
	// screens above an existing MainActivity in the task.
	class AttemptDeleteCompany extends AsyncTask<String, String, String> {
		boolean failure = false; 
       @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CompanyActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        @Override
        protected String doInBackground(String... args) {
    		String errorcode=null;
    		try {
    			HashMap<String, String> user = db.getUserDetails();
    			
    			// Building Parameters
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair("id", compid));
    			params.add(new BasicNameValuePair("username", user.get("username").toString()));
    			// getting JSON Object
    			JSONObject json = jsonParser.makeHttpRequest(DELETECOMPANY_URL,"GET", params);
    			
    			if(json != null){
    				errorcode = json.getString("ErrorCode");
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    			return "ERR1000";
    		} 
 
            return errorcode;
        }
 
        /**
         * On complete, dismiss the progress dialog and handle the result
         * **/
        @Override
        protected void onPostExecute(String errorcode) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // Any code other than "0" is shown through Errors.getError.
            if(errorcode != null){
				if(errorcode.equals("0")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	                toast.show();
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(0, 0);
					return;
				}
				Toast toast = Toast.makeText(getApplicationContext(), Errors.getError(errorcode, getApplicationContext()), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			}
			else{
				if(UserFunctions.isOnline(getApplicationContext())){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
		        	toast.show();
				}
				else{
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
	        		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	        		toast.show();
				}
				
			}

        }
 
    }
	
	// Sends the typed code with the company Id; unlike the other tasks, its progress dialog can be
	// cancelled.
	class AttemptUnsubscribe extends AsyncTask<String, String, String> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(CompanyActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
    	}
    	@Override
    	protected String doInBackground(String... args) {
    		
    		String errorcode=null;
    		try {
    			HashMap<String, String> user = db.getUserDetails();
    			// Building Parameters
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    			params.add(new BasicNameValuePair("username", user.get("username").toString()));
    			// The company is taken from the loaded record's Id, not from compid.
    			params.add(new BasicNameValuePair("company", companyHash.get("Id").toString()));
    			params.add(new BasicNameValuePair("code", code));

    			// A local parser is used here instead of the shared jsonParser field.
    			JSONParser jsonParser = new JSONParser();

    			// getting JSON Object
    			JSONObject json = jsonParser.makeHttpRequest(UNSUBSCRIBE_URL,"GET" , params);
    			
    			if(json != null){
    				errorcode = json.getString("ErrorCode");
    			}

    		} catch (JSONException e) {
    			// A JSONException leaves errorcode null, so it ends in the offline message below
    			// rather than in an error toast.
    			e.printStackTrace();
    		} 
    		return errorcode;
    	}

    	@Override
    	protected void onPostExecute(String errorcode) {
    		// dismiss the dialog once done
    		pDialog.dismiss();
    		if(errorcode != null){
    			if(errorcode.equals("0")){
    				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.unsubscribesuccess), Toast.LENGTH_LONG);
    				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                	toast.show();
    				// close the activity
    				finish();
    				overridePendingTransition(0, 0);
    			}
    			else if(errorcode.equals("ERR104")){
    				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR104), Toast.LENGTH_LONG);
    				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                	toast.show();
    			}
    			else{
    				Toast toast = Toast.makeText(getApplicationContext(), Errors.getError(errorcode, getApplicationContext()), Toast.LENGTH_LONG);
    				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
                	toast.show();
    			}
    			
			}
			else{
				// Unlike the other tasks, a missing reply always shows this fixed text, without
				// checking isOnline, for a short time and 100 px from the top.
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
    			
			}

    	}

    }
	
	// Downloads the directions JSON; any exception is logged and "" returned, which ParserTask
	// then fails to parse.
	private class ReadTask extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... url) {
	        String data = "";
	        try {
	            HttpConnection http = new HttpConnection();
	            data = http.readUrl(url[0]);	            
	        } catch (Exception e) {
	            Log.d("Background Task", e.toString());
	        }
	        return data;
	    }
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        
	        // Parsing runs in a second AsyncTask to keep the JSON work off the main thread.
	        new ParserTask().execute(result);
	    }
	}
	
	/** Parses route JSON into lists of points and draws them on the map */
	private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

	    // Parsing the data in non-ui thread    		
		@Override
	    protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
	        // routes stays null when the text is not valid JSON or the parser throws.
	        List<List<HashMap<String, String>>> routes = null;
	        try{
	        	JSONObject jObject = new JSONObject(jsonData[0]);
	        	PathJSONParser parser = new PathJSONParser();
	        	routes = parser.parse(jObject);	            
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        return routes;
	    }
	    
		@Override
	    protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			// nothing to draw when parsing failed
			if(result == null)
				return;
			// Each route becomes one PolylineOptions; lineOptions is replaced on each pass, so the
			// polyline added after the loop holds the last route in the result. An empty result
			// leaves it null and draws nothing.
			ArrayList<LatLng> points = null; 
	        PolylineOptions lineOptions = null;
	        
	        for(int i=0;i<result.size();i++){
	            points = new ArrayList<LatLng>();
	            lineOptions = new PolylineOptions();
	            
	            List<HashMap<String, String>> path = result.get(i);
	                
	            for(int j=0;j<path.size();j++){
	                HashMap<String,String> point = path.get(j);	                    
	                
	                // Each point holds "lat" and "lng" as text; a missing one makes parseDouble
	                // throw.
	                double lat = Double.parseDouble(point.get("lat"));
	                double lng = Double.parseDouble(point.get("lng"));
	                LatLng position = new LatLng(lat, lng);	                  
	                
	                points.add(position);	                    
	            }
	            
	            lineOptions.addAll(points);
	            // The route is drawn 5 px wide in R.color.red.
	            lineOptions.width(5);
	            lineOptions.color(getResources().getColor(R.color.red));	                
	        }
	        
	        if(lineOptions != null)
	        	googleMap.addPolyline(lineOptions);
	    }            
	}
}
