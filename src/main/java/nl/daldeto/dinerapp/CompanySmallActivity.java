/*
 * Shows the detail page of one company or rental item loaded from a web service, styled from the
 * SETTINGS preferences. onCreate reads the intent extras and stored location and starts
 * AttemptLoadCompany. When the service answers with ErrorCode "0", the result lands in the static
 * companyHash, and setupView builds the screen from it, either as an HTML page in a WebView or as
 * title, subtitle and description views with an optional photo slideshow. The slider runnable
 * cross-fades up to five photos and reposts itself until onPause removes it. Buttons and a
 * draggable floating button lead to a PDF link, a history list, or, through clickAction, an
 * external link or an interaction, menu or sub-item screen.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderGet;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the touch listener of the floating button that showButtonAction adds, so
 * onTouch handles both dragging and tapping that button.
 */
public class CompanySmallActivity extends Activity implements OnTouchListener {


	/**
	 * Used only by AttemptLoadCompany, on its background thread, to send the GET request.
	 */
	JSONParser jsonParser = new JSONParser();



	/**
	 * Device location and accuracy read from the "Location" preferences in onCreate; each is null
	 * when nothing was stored, and all are sent as they are with the request.
	 */
	String longiown = "";
	String latiown = "";
	String longi = "";
	String lati = "";
	String accuracy = "";
	/**
	 * Company id from the required "companyid" extra; it is the id parameter of the request and is
	 * passed on to the history list.
	 */
	String compid = "0";
	String date;
	Bundle extras;
	String code;
	ProgressDialog pDialog;
	boolean landscape;

	/**
	 * Position extra forwarded to the service as "pos"; it stays "0" when the intent has none.
	 */
	String pos = "0";

	/**
	 * Slider reposts itself on this handler for every later slide, while the first post goes
	 * through timerHandler, so onPause must remove the runnable from both.
	 */
	final Handler handler = new Handler();
	/**
	 * Two-slot buffer for the cross-fade: slot 0 is the image fading out and slot 1 the image
	 * fading in.
	 */
	final Drawable[] backgrounds = new Drawable[2];
	
	
	Handler timerHandler = new Handler();
	/**
	 * True while a slideshow chain is scheduled; it stays null only when onCreate returned early
	 * for the orientation switch, and onResume uses that to do nothing.
	 */
	Boolean sliding;

	/**
	 * Runs on the main thread, one slide per call. j indexes picas and wraps to 0 after the last
	 * entry. A successful slide cross-fades over 3 seconds and schedules the next call 7 seconds
	 * later, while a failed load or the first fill reposts at once.
	 */
	private Runnable slider = new Runnable() {
		int i = 0;
		int j = 0;
		public void run() {
			// The current drawable, scaled to the view width, keeps its aspect ratio: a 1080 px
			// wide view showing an 800x600 drawable needs 1080 / 800 * 600 = 810 px. When that
			// exceeds the current height, setHeight is cleared so the layout params below are
			// rewritten once.
			int h = imageCompany.getHeight();
			int w = imageCompany.getWidth();
			Drawable d;
			if (imageCompany.getDrawable() != null) {
				int heightnew = (int) ((float) w / (float) imageCompany.getDrawable().getIntrinsicWidth() * (float) imageCompany.getDrawable().getIntrinsicHeight());
				if (heightnew > h) {
					h = heightnew;
					setHeight = false;
				}
			}
			// A zero height means the view has not been laid out yet, so the resize waits for a
			// later call.
			if (h > 0) {
				if((setHeight==false)){
					setHeight=true;
					ViewGroup.LayoutParams params = imageCompany.getLayoutParams();
					params.width = w;
					params.height = h;
					imageCompany.setLayoutParams(params);
				}
			}

			// Images come first from the shared MainActivity.images cache, keyed by URL. Otherwise
			// imageLoaderGet fetches a bitmap, and a successful fetch is stored in the cache so
			// later rounds skip the load.
			boolean found = false;
			if(MainActivity.images.containsKey(picas.get(j))){
				d = MainActivity.images.get(picas.get(j));
				found = true;
			}
			else{
				Bitmap bitmap = imageLoaderGet.GetImage(picas.get(j), imageCompany);
				if(bitmap!=null){
					d = new BitmapDrawable(getResources(), bitmap);
				}
				else{
					d=null;
				}
			}
			if(d!=null){
				if(found==false){
					MainActivity.images.put(picas.get(j), d);
				}
			}
			else{
				// A URL that yields no image is skipped: j advances and the next photo is tried at
				// once rather than after the usual delay.
				if (++j == picas.size()){
					j = 0;
				}
				handler.post(slider);
				return;
			}
			// While init is set, the first two loaded images only fill slot 0 and then slot 1.
			// After that, each new image moves slot 1 into slot 0 and takes slot 1. On the very
			// first call slot 1 is still null, so the else branch below reposts immediately to
			// load the second photo.
			if (init == true) {
				if (sli==false) {
					sli = true;
					backgrounds[0] = d;
				} else {
					backgrounds[1] = d;
					init = false;
				}
			} else {
				backgrounds[0] = backgrounds[1];
				backgrounds[1] = d;
			}             

			if (backgrounds[1] != null) {
				// startTransition fades from backgrounds[0] to backgrounds[1] over 3000 ms, and
				// the next slide is due 7000 ms after this one starts.
				TransitionDrawable crossfader = new TransitionDrawable(backgrounds);
				imageCompany.setImageDrawable(crossfader);
				crossfader.startTransition(3 * 1000);
				if (++j == picas.size())
					j = 0;
				handler.postDelayed(slider, 7000);
			} else {
				if (++j == picas.size())
					j = 0;
				handler.post(slider);
			}
		}
	};

	String pic;
	public ImageLoader imageLoader;
	public ImageLoaderGet imageLoaderGet;
	TextView lbl;
	/**
	 * Static, so the last loaded company outlives any one instance of this activity. Each
	 * successful load replaces it wholesale, and the views, buttons and clickAction all read from
	 * it. A value counts as absent when its string form is empty or "null".
	 */
	static HashMap companyHash = new HashMap();
	/**
	 * Switched to the GetMyRent endpoint in onCreate when headcatid is "57".
	 */
	String COMPANY_URL = UserFunctions.getWebserviceUrl("GetCompany");
	/**
	 * Screen size in pixels, set in showHeaderLogo and showButtonAction. onTouch uses it to size
	 * and clamp the floating button and to recognise taps.
	 */
	int width;
	ViewGroup _root;
	ImageView imageCompany;
	ImageView _view;
	/**
	 * Distance between the finger and the floating button's margins at ACTION_DOWN, kept so the
	 * button follows the finger without jumping.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Raw press position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	private int _yOld;
	private int _xOld;
	int height;
	DatabaseHandler db;
	View divider1;
	public static boolean order = false;
	private Menu menu;
	/**
	 * Static list cleared on every onCreate, together with the cost and count in the "order"
	 * preferences.
	 */
	static ArrayList<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();

	Boolean active;
	Boolean init; // initial view draw flag
	Boolean sli; // flag to discriminate between first and second slide
	/**
	 * Photo URLs for the slideshow, taken raw from the Text of at most the first five Photos
	 * entries. It stays null with fewer than two photos, which onResume checks.
	 */
	ArrayList<String> picas;
	/**
	 * False forces slider to rewrite the image view's layout params on its next call that sees a
	 * positive height.
	 */
	Boolean setHeight;
	SharedPreferences settings;
	LinearLayout back;
	Boolean info;
	Boolean showHeader = true;
	Boolean showTitleBelow = true;
	/**
	 * Top padding in pixels that setBackground gives the scroll view when the header is hidden.
	 * onTouch also subtracts it from the lowest position the floating button may take.
	 */
	int h;
	String headcatid;
	/**
	 * Text of the titlebelow view. It is set from the extras or the database in onCreate and, if
	 * still empty, from the loaded company's Title.
	 */
	String title = "";
	Boolean pdfclicked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras must be present: companyid and title are read from them without checks.
		extras = getIntent().getExtras();

		int orientation = this.getResources().getConfiguration().orientation;
		if(orientation==Configuration.ORIENTATION_LANDSCAPE){
			landscape = true;
		}
		else{
			// On a tablet in portrait with a landscape extra, landscape orientation is requested
			// and onCreate returns before any view or load is set up. The orientation change
			// recreates the activity, and the new instance takes the landscape branch above.
			if((UserFunctions.getTabletType(getApplicationContext(), this)==true)&&(extras.containsKey("landscape")==true)){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				UserFunctions.setLanguage(this.getBaseContext());
				landscape = true;
				return;
			}	
		}
		// setGeneral must run before any content view is set, because a window feature can only be
		// requested before setContentView. It also assigns the settings field read on the next
		// line.
		setGeneral();



		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);

		// Each opening starts with an empty order: the shared orderList is cleared, and the cost
		// and count in the "order" preferences are reset.
		orderList.clear();
		sliding = false;
		sli=false;
		init = true;
		setHeight = false;
		info = false;
		pic = "";

		// This local variable shadows the settings field and points at the "order" file, not at
		// "SETTINGS".
		SharedPreferences settings = getSharedPreferences("order", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("cost", "0.00");
		editor.putInt("num", 0);
		editor.commit();

		compid = extras.get("companyid").toString();
		// An empty title extra falls back to the name stored for this id in the local database.
		// "0" leaves title empty, so the loaded company's Title fills it later. Any other value is
		// used directly. getString("title") must not return null here.
		if(extras.getString("title").equals("")){

			Object t = db.getParcWithId(compid).get("name");

			if(t!=null){
				title = t.toString();
			}
		}
		else{
			if(!extras.getString("title").equals("0")){

				title = extras.getString("title");
			}

		}
		// The action bar title is cleared, and showTitleBelow shows the title instead.
		this.setTitle("");

		if(extras.containsKey("pos")){
			pos = extras.get("pos").toString();
		}
		else{
			pos = "0";
		}
		if(extras.containsKey("date")){
			date = extras.get("date").toString();
		}
		else{
			date = "";
		}
		if(extras.containsKey("info")){
			info = true;
		}
		headcatid = extras.getString("headcatid");
		if((headcatid!=null)&&(headcatid.equals("57"))){
			COMPANY_URL = UserFunctions.getWebserviceUrl("GetMyRent");
		}

		SharedPreferences mapSettings = getSharedPreferences("Location", MODE_PRIVATE);
		latiown = mapSettings.getString("Lati", null);
		longiown = mapSettings.getString("Longi", null);
		accuracy = mapSettings.getString("Accu", null); 

		// No content view exists until this load succeeds and onPostExecute calls setupView.
		new AttemptLoadCompany().execute();
	}
	/**
	 * Builds the page from companyHash on the main thread after a successful load. HTMLPage,
	 * LinkPDF and History are read with toString, so these entries must be present.
	 */
	public void setupView(){
		setContentView(R.layout.activity_companysmall);


		setBackground();


		// A non-empty HTMLPage other than "null" switches to HTML mode: the native text views are
		// hidden, the HTML is rendered in the WebView, and the photo section is hidden.
		Boolean html = false;
		if((companyHash.get("HTMLPage").toString().equals(""))||(companyHash.get("HTMLPage").toString().equals("null"))){
			html = false;
		}
		else{
			html = true;
		}


		// Custom fonts are looked up by file name in a Fonts folder on external storage. Each one
		// is applied only when the file exists, the configured name is longer than four characters
		// and read permission is granted.
		File file1 = new File("/sdcard/Fonts/" + settings.getString("titlesfont", null));
		File file2 = new File("/sdcard/Fonts/" + settings.getString("textfont", null));


		Orientation orientationgradient = null;
		if (settings.getString("titlesgradient", null).equals("1")) {
			orientationgradient = Orientation.LEFT_RIGHT;
		} else {
			orientationgradient = Orientation.TOP_BOTTOM;
		}
		// Shared background for the title and descrent views: a two-colour gradient, left to right
		// when titlesgradient is "1" and top to bottom otherwise, with 10 px corners when
		// titlescorner is "1".
		GradientDrawable titlesBackground = new GradientDrawable(orientationgradient, new int[] { UserFunctions.getTitlesBackColor(getApplicationContext()), UserFunctions.getTitlesBackColor1(getApplicationContext()) });
		if (settings.getString("titlescorner", null).equals("1")) {
			titlesBackground.setCornerRadius(10);
		}
		// The border colour is a six-digit hex string. Subtracting 16777216 (0x1000000) turns
		// 0x00RRGGBB into 0xFFRRGGBB as a signed int, so the border is opaque: "ff0000" becomes
		// 0xFFFF0000.
		titlesBackground.setStroke(Integer.parseInt(settings.getString("titlesborder", null)), Integer.parseInt(settings.getString("titlesbordercolor", null), 16) - 16777216);


		imageCompany = (ImageView) findViewById(R.id.imageCompany);
		if(html){
			TextView title = (TextView) findViewById(R.id.title);
			TextView subtitle = (TextView) findViewById(R.id.subtitle);
			TextView descrent = (TextView) findViewById(R.id.descrent);
			TextView descrentlong = (TextView) findViewById(R.id.descrentlong);

			title.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
			descrent.setVisibility(View.GONE);
			descrentlong.setVisibility(View.GONE);
			WebView wb = (WebView) findViewById(R.id.webview);

			wb.loadDataWithBaseURL(null, companyHash.get("HTMLPage").toString(),"text/html", "utf-8", null);
			wb.setVisibility(View.VISIBLE);
			wb.setVerticalScrollBarEnabled(false);
			wb.setHorizontalScrollBarEnabled(false);
		}
		else{
			TextView title = (TextView) findViewById(R.id.title);

			if (file1.exists() && settings.getString("titlesfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
				Typeface font = Typeface.createFromFile(file1);
				title.setTypeface(font);
			}

			title.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			title.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));



			// A blank or "null" Title hides the title view rather than showing an empty bar.
			if ((companyHash.get("Title").toString().trim().equals(""))||(companyHash.get("Title").toString().equals("null"))){
				title.setVisibility(View.GONE);
			}
			else{
				title.setText(companyHash.get("Title").toString());
			}


			// A configured infobacktitle colour, longer than four characters, gives a flat
			// background with a 10 dp top margin. Otherwise the gradient from above is used. Both
			// cases get 10 dp padding on every side.
			if (settings.getString("infobacktitle", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
				title.setBackgroundColor(UserFunctions.getColor(settings.getString("infobacktitle", null)));
				title.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)title.getLayoutParams();
				params.setMargins(0, Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)), 0, 0);
				title.setLayoutParams(params);
			}
			else{
				UserFunctions.setBg(title, titlesBackground);
				title.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			}



			TextView subtitle = (TextView) findViewById(R.id.subtitle);


			if (file2.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
				Typeface font = Typeface.createFromFile(file2);
				subtitle.setTypeface(font);
			}

			// With an infoback colour the subtitle gets 10 dp padding on all sides; without one it
			// gets only left and right padding.
			if (settings.getString("infoback", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
				subtitle.setBackgroundColor(UserFunctions.getColor(settings.getString("infoback", null)));
				subtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			}
			else{
				subtitle.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),0,Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),0);
			}

			subtitle.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			if ((companyHash.get("Subtitle").toString().trim().equals(""))||(companyHash.get("Subtitle").toString().equals("null"))){
				subtitle.setVisibility(View.GONE);
			}
			else{
				subtitle.setText(companyHash.get("Subtitle").toString());
			}

			// A non-empty textbackgroundcolor replaces the background and padding set above with
			// its own colour and 15 dp padding, so it wins over infoback.
			if(!settings.getString("textbackgroundcolor", null).equals("")){
				subtitle.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				subtitle.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}


			TextView descrent = (TextView) findViewById(R.id.descrent);

			if (file1.exists() && settings.getString("titlesfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
				Typeface font = Typeface.createFromFile(file1);
				descrent.setTypeface(font);
			}
			descrent.setTextSize(Integer.parseInt(settings.getString("titlesfontsize", null)));
			descrent.setTextColor(UserFunctions.getTitlesColor(getApplicationContext()));
			descrent.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));

			// The descrent bar shows only when List2ShowDescription is true; it is styled either
			// way.
			if(settings.getBoolean("List2ShowDescription", false)==false){
				descrent.setVisibility(View.GONE);
			}
			if (settings.getString("descbacktitle", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
				descrent.setBackgroundColor(UserFunctions.getColor(settings.getString("descbacktitle", null)));
			}
			else{
				UserFunctions.setBg(descrent, titlesBackground);
			}

			TextView descrentlong = (TextView) findViewById(R.id.descrentlong);

			if (file2.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
				Typeface font = Typeface.createFromFile(file2);
				descrentlong.setTypeface(font);
			}


			if (settings.getString("descback", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
				descrentlong.setBackgroundColor(UserFunctions.getColor(settings.getString("descback", null)));
				descrentlong.setPadding(Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)),Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10)));
			}

			// As for the subtitle, a non-empty textbackgroundcolor overrides the descback colour
			// and padding.
			if(!settings.getString("textbackgroundcolor", null).equals("")){
				descrentlong.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
				descrentlong.setPadding((int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15),(int) UserFunctions.dipToPixels(getApplicationContext(), 15));
			}

			descrentlong.setTextColor(UserFunctions.getTextColor(getApplicationContext()));

			if ((!companyHash.get("Descriptionrent").toString().equals(""))&&(!companyHash.get("Descriptionrent").toString().equals("null"))){
				descrentlong.setText(companyHash.get("Descriptionrent").toString());
			}
		}
		// All three buttons are styled and get their background task before their visibility is
		// decided, so hidden buttons are styled too.
		Button buttonpdf = (Button) findViewById(R.id.buttonpdf);
		UserFunctions.styleButton(buttonpdf, getApplicationContext());
		new AttemptButtonBackground(buttonpdf, getApplicationContext()).execute();
		Button buttonInter = (Button) findViewById(R.id.buttonInterAction);
		UserFunctions.styleButton(buttonInter, getApplicationContext());
		new AttemptButtonBackground(buttonInter, getApplicationContext()).execute();	
		Button buttonhistory = (Button) findViewById(R.id.buttonhistory);
		UserFunctions.styleButton(buttonhistory, getApplicationContext());
		new AttemptButtonBackground(buttonhistory, getApplicationContext()).execute();	

		db.getUserDetails();

		// The PDF button is labelled with LinkPDFTitle and opens LinkPDF, after
		// UserFunctions.getUrl, in whatever app handles the view intent.
		if ((companyHash.get("LinkPDF").toString().equals(""))||(companyHash.get("LinkPDF").toString().equals("null"))){
			buttonpdf.setVisibility(View.GONE);
		}
		else{
			buttonpdf.setText(companyHash.get("LinkPDFTitle").toString());
			buttonpdf.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v){ 
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(UserFunctions.getUrl(companyHash.get("LinkPDF").toString())));
					startActivity(i);	
					overridePendingTransition(0, 0);
				} 
			});
		}

		// The history button is labelled with the History value itself. It opens ListActivity for
		// this company with catid "4" and headcatid "57", the same headcatid that switches this
		// activity to the GetMyRent endpoint.
		if ((companyHash.get("History").toString().equals(""))||(companyHash.get("History").toString().equals("null"))){
			buttonhistory.setVisibility(View.GONE);
		}
		else{
			buttonhistory.setText(companyHash.get("History").toString());
			buttonhistory.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v){ 
					Intent k = new Intent(getApplicationContext(), ListActivity.class);
					k.putExtra("title", companyHash.get("History").toString());
					k.putExtra("catid", "4");
					k.putExtra("companyid", compid);
					k.putExtra("headcatid", "57");
					startActivity(k);	
					overridePendingTransition(0, 0);

				} 
			});


		}


		// The action button needs both an Intertitle key and a non-empty Buttonactiontitle. When
		// it is shown, a draggable floating button with the same action is added as well.
		if (companyHash.containsKey("Intertitle") == false) {
			buttonInter.setVisibility(View.GONE);
		} else {
			if ((companyHash.get("Buttonactiontitle").toString().equals(""))||(companyHash.get("Buttonactiontitle").toString().equals("null"))){
				buttonInter.setVisibility(View.GONE);
			}
			else{
				buttonInter.setText(companyHash.get("Buttonactiontitle").toString());
				buttonInter.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v){ 
						clickAction();
					} 
				});

				showButtonAction();

			} 
		}

		// The photo is hidden when showimagemap is off or in HTML mode. Otherwise the first
		// photo's Text, passed through getUrl, is displayed. Any exception in this section is
		// printed, and the rest of the section is skipped.
		try {
			if((settings.getBoolean("showimagemap", false)==false)||(html)){
				imageCompany.setVisibility(View.GONE);
			}
			else{
				if(companyHash.containsKey("Photos")==false){
					imageCompany.setVisibility(View.GONE);

				}
				else{
					if((!companyHash.get("Photos").toString().equals(""))&&(!companyHash.get("Photos").toString().equals("null"))){
						JSONArray photos = (JSONArray) companyHash.get("Photos");


						imageLoader = new ImageLoader(getApplicationContext());
						imageLoaderGet = new ImageLoaderGet(getApplicationContext());


						JSONObject o1 = photos.getJSONObject(0);
						pic = o1.getString("Text");	

						pic = UserFunctions.getUrl(pic);



						// With two or more photos, the first one is displayed at once and slider
						// is posted 100 ms later. The sliding guard keeps a second chain of posts
						// from starting.
						if(photos.length()>1){



							picas = new ArrayList<String>();
							int i = 0;
							int num = photos.length();
							// at most five photos take part in the slideshow
							while(i<num){
								if(i==5){
									break;
								}
								JSONObject o2 = photos.getJSONObject(i);
								String pic2 = o2.getString("Text");	
								picas.add(pic2);

								i++;
							}

							if (sliding == false) {
								sliding = true;
								imageLoader.DisplayImage(pic, imageCompany);
								timerHandler.postDelayed(slider, 100);
							}
						}
						else{
							imageLoader.DisplayImage(pic, imageCompany);

						}
						imageLoader = new ImageLoader(getApplicationContext());
						// Tapping the photo opens the full-screen viewer with the whole Photos
						// list.
						imageCompany.setOnClickListener(new View.OnClickListener() { 
							public void onClick(View v){ 
								showPhoto(); 

							}
						});

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Configures the window and action bar, then creates db; onCreate calls it before any content
	 * is set. With showheader false, the action bar overlays the content with a transparent
	 * background. In landscape it is made solid black in either case.
	 */
	public void setGeneral(){

		settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		showHeader = settings.getBoolean("showheader", false);
		if(showHeader==true){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}
		else{			
			getTheme().applyStyle(R.style.ConOver, true);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}

		if(landscape==true){
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);


		// db must exist before onCreate reads a parc name and before AttemptLoadCompany reads the
		// user details.
		db = new DatabaseHandler(getApplicationContext());

		UserFunctions.ShowBanner(getApplicationContext(), this);

		View v = findViewById(android.R.id.content).getRootView();
		UserFunctions.setHeader(getApplicationContext(), v);
		UserFunctions.setBackButton(getApplicationContext(), v);
	}
	/**
	 * Called right after setContentView in setupView, so the views it looks up exist.
	 */
	public void setBackground(){
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);

		if(showHeader==false){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// The hidden header takes a fraction of the screen height: on a 1920 px tall screen
			// with heightheader 8, the content is pushed down by 1920 / 8 = 240 px so it starts
			// below the overlaid action bar.
			h = size.y / settings.getInt("heightheader", 0);
			scroll.setPadding(0, h, 0, 0);
		}

		back = (LinearLayout) findViewById(R.id.back);
		// A configured background image is fetched on the thread pool by AttemptBackground and set
		// on the back layout. The scroll view turns transparent so the image shows through.
		if(!settings.getString("generalbackgroundimage", null).equals("")){
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground task = new AttemptBackground();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}




		// The title below the header and the header logo are added only in portrait.
		if(landscape==false){
			showTitleBelow();
			showHeaderLogo();
		}
	}

	/**
	 * Styles the titlebelow view from the showtitlebelow preferences and puts title in it, or
	 * hides it when showgeneraltitlebelow is off.
	 */
	public void showTitleBelow(){

		lbl = (TextView) findViewById(R.id.titlebelow);
		if(showTitleBelow){


			if(!settings.getString("showtitlebelowfont",null).equals("")){

				File file = new File("/sdcard/Fonts/" + settings.getString("showtitlebelowfont", null));
				if (file.exists()&&settings.getString("showtitlebelowfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()) == true) {
					Typeface font = Typeface.createFromFile(file);
					lbl.setTypeface(font);
				}
			}

			if(Integer.parseInt(settings.getString("showtitlebelowfontsize",null))>0){
				lbl.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize",null)));
			}
			else{
				lbl.setVisibility(View.GONE);
			}

			lbl.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));


			Orientation orientationgradient = null;
			if (settings.getString("showtitlebelowgradient", null).equals("1")) {
				orientationgradient = Orientation.LEFT_RIGHT;
			} else {
				orientationgradient = Orientation.TOP_BOTTOM;
			}
			// Both background colours are six-digit hex values made opaque by the same 0x1000000
			// offset as the title border. The value "00000000" instead gives a fully transparent
			// gradient, because with the offset it would be opaque black.
			GradientDrawable bg =  new GradientDrawable(orientationgradient, new int[] { Integer.parseInt(settings.getString("showtitlebelowback", null), 16) - 16777216, Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216 });
			if(settings.getString("showtitlebelowback", null)!=null){
				if(settings.getString("showtitlebelowback", null).equals("00000000")){
					bg = new GradientDrawable(orientationgradient, new int[] { 0, 0 });
				}
			}
			if (settings.getString("showtitlebelowcorner", null).equals("1")) {
				bg.setCornerRadius(10);
			}
			bg.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);




			// Alignment values 0, 1 and 2 map to left, center and right; any other value keeps the
			// default gravity.
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
				lbl.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))  == 1) {
				lbl.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
				lbl.setGravity(Gravity.RIGHT);
			}



			// Side margins are 10 dp plus submenumarginleftright, so a setting of 5 gives 15 dp on
			// each side; top and bottom margins are 20 dp.
			int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+ settings.getInt("submenumarginleftright", 0)));
			int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 10+ settings.getInt("submenumarginleftright", 0)));


			int topbottom = Math.round(UserFunctions.dipToPixels(getApplicationContext(), 20));

			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lay.setMargins(left, topbottom, right, topbottom);
			lbl.setLayoutParams(lay);

			UserFunctions.setBg(lbl, bg);
			lbl.setText(title);




			lbl.setVisibility(View.VISIBLE);
		}
		else{
			lbl.setVisibility(View.GONE);
		}  
	}
	/**
	 * Pads the action bar home icon and adds the logoheader image across the full width of the
	 * list layout. It also stores the screen size used later by onTouch.
	 */
	public void showHeaderLogo(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// All four paddings are percentages of the screen width, even top and bottom: on a 1080 px
		// wide screen a headerpaddingtop of 5 gives 54 px.
		int left = size.x*settings.getInt("headerpaddingleft", 0)/100;
		int top = size.x*settings.getInt("headerpaddingtop", 0)/100;
		int right = size.x*settings.getInt("headerpaddingright", 0)/100;
		int bottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;
		ImageView imageView = (ImageView)findViewById(android.R.id.home);
		imageView.setPadding(left, top, right, bottom);




		_root = (ViewGroup) findViewById(R.id.list);
		_view  = new ImageView(this);
		String imageurl = settings.getString("logoheader", null);

		width = size.x;
		height = size.y;


		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = -14;


		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view.setBackgroundColor(UserFunctions.getColor(null));
		ImageLoader imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.DisplayImage(imageurl, _view);
		_view.setLayoutParams(layoutParams);
		_root.addView(_view);
	}

	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(0, 0);
	}
	@Override
	protected void onResume() {    
		super.onResume();
		if(sliding==null){
			return;
		}
		else{
			if(sliding==false){
				if((picas!=null)&&(picas.size()>1)){
					sliding = true;
					imageLoader.DisplayImage(picas.get(0), imageCompany);
					timerHandler.postDelayed(slider, 100);

				}
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
		return true;

	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(slider);
		this.timerHandler.removeCallbacks(slider);	
		super.onPause();
		sliding = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		if(item.getItemId() == android.R.id.home) {

			finish();
			overridePendingTransition(0, 0);
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Adds the floating action button to the list layout, where onTouch drags it or treats a tap
	 * as clickAction. flybuttonimagemail must not be null.
	 */
	public void showButtonAction(){


		_root = (ViewGroup) findViewById(R.id.list);
		_view  = new ImageView(this);
		SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		String image1String = settings.getString("flybuttonimagemail", null);
		boolean image = false;

		if(image1String.equals("")){
			image = false;
		}	
		else{
			image = true;
		}


		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;

		// The button is a square one fifth of the screen width, 15 px in from the right edge, at
		// flyButtonHeight percent of the screen height. On a 1080x1920 screen with a value of 70,
		// it is 216 px square at left margin 1080 - 216 - 15 = 849 and top margin 1344.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.width/5, this.width/5);
		_view.setPadding(15, 15, 15, 15);
		layoutParams.leftMargin = this.width-this.width/5-15;
		layoutParams.topMargin = size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
		layoutParams.bottomMargin = -250;
		layoutParams.rightMargin = -this.width/5;


		// A flybuttonimagemail URL shows that image. Otherwise the button is a rounded shape in
		// the flybutton colours with the mail icon tinted flybuttoncoloricon.
		if(image==true){



			_view.setBackgroundColor(UserFunctions.getColor(null));
			String imageurl = UserFunctions.getUrl(image1String);
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			imgLoader.DisplayImage(imageurl, _view);
		}
		else{
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(Integer.parseInt(settings.getString("flybuttoncorner", null)));
			gradientDrawable.setColor(UserFunctions.getColor(settings.getString("flybuttoncolor", null)));
			gradientDrawable.setStroke(Integer.parseInt(settings.getString("flybuttonborder", null)),UserFunctions.getColor(settings.getString("flybuttonbordercolor", null)));
			UserFunctions.setBg(_view, gradientDrawable);
			Drawable d = getResources().getDrawable(R.drawable.ic_mail);
			d.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
			_view.setImageDrawable(d);
		}



		_view.setLayoutParams(layoutParams);	
		_view.setOnTouchListener(this);
		_root.addView(_view);


	}
	/**
	 * Shared by the action button and the floating button. A Linkrent value opens in a browser.
	 * Without one, Subitem decides: missing or empty opens InteractionActivity with id "0". A
	 * single entry opens the menu list if its Menu is "true", and otherwise InteractionActivity
	 * for its Unit and Id. Several entries open the menu list if the first one's Menu is "true",
	 * and otherwise ListSubItemsActivity.
	 */
	public void clickAction(){
		if((companyHash.get("Linkrent").toString().equals(""))||(companyHash.get("Linkrent").toString().equals("null"))){

			if(companyHash.containsKey("Subitem")==false){
				Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
				i.putExtra("unit", "");
				i.putExtra("id", "0");
				i.putExtra("title", extras.getString("title"));
				i.putExtra("openorderonly", false);
				startActivity(i);
				overridePendingTransition(0, 0);

				return;
			}
			JSONArray subitem = (JSONArray) companyHash.get("Subitem");
			if(subitem.length()==0){
				Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
				i.putExtra("unit", "");
				i.putExtra("id", "0");
				i.putExtra("title", extras.getString("title"));
				i.putExtra("openorderonly", false);
				startActivity(i);
				overridePendingTransition(0, 0);
				return;
			}
			if(subitem.length()==1){
				try {
					JSONObject o1 = subitem.getJSONObject(0);
					String ismenu = o1.getString("Menu");
					if(ismenu.equals("true")){
						Intent m = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);
						m.putExtra("first", "true");
						if(extras.containsKey("landscape")){
							m.putExtra("landscape", "true");
						}
						startActivity(m);
						overridePendingTransition(0, 0);
						return;
					}
					else{
						Intent i = new Intent(getApplicationContext(), InteractionActivity.class);
						i.putExtra("unit", o1.getString("Unit"));
						i.putExtra("id", o1.getString("Id"));
						i.putExtra("title", extras.getString("title"));
						i.putExtra("openorderonly", false);
						startActivity(i);
						overridePendingTransition(0, 0);
						return;
					}
				} catch (JSONException e) {
				}
			}
			if(subitem.length()>1){
				try {
					JSONObject o1 = subitem.getJSONObject(0);
					String ismenu = o1.getString("Menu");

					if(ismenu.equals("true")){


						Intent m = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);
						m.putExtra("first", "true");
						if(extras.containsKey("landscape")){
							m.putExtra("landscape", "true");
						}
						startActivity(m);
						overridePendingTransition(0, 0);
						return;
					}
					Intent i = new Intent(getApplicationContext(), ListSubItemsActivity.class);
					startActivity(i);
					overridePendingTransition(0, 0);
					return;
				} catch (JSONException e) {
				}

			}
		}
		else{
			Intent i;
			String str = companyHash.get("Linkrent").toString();
			if (str.contains("http")) {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(companyHash.get("Linkrent").toString()));
			} else {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + companyHash.get("Linkrent").toString()));
			}
			startActivity(i);
		}

	}
	/**
	 * Moves the floating button by rewriting its RelativeLayout margins and treats a short press
	 * and release as a tap. Returning true consumes every event, so the tap is detected here
	 * rather than by a click listener.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: 
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			_xOld = X;
			_yOld  = Y;
			break;
		case MotionEvent.ACTION_UP:
			// a release close to the press position counts as a click
			int difx = _xOld-X;
			int dify = _yOld-Y;
			// With a width of 1080 the tolerance is 1080 / 80 = 13 px on each axis; a release 13
			// px or more away in either direction counts as a drag.
			if(difx<this.width/80&&dify<this.width/80&&difx>-(this.width/80)&&dify>-(this.width/80)){
				clickAction();
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN: 
			break;
		case MotionEvent.ACTION_POINTER_UP: 
			break;
		case MotionEvent.ACTION_MOVE:
			final LinearLayout.LayoutParams lpLayout = (LinearLayout.LayoutParams) _root.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
			// The left margin is kept between minus the list layout's left margin and the screen
			// width minus the button size, so the button cannot leave the screen horizontally.
			int x = X - _xDelta;
			if(x<-lpLayout.leftMargin)x=-lpLayout.leftMargin;
			if(x>this.width-this.width/5-lpLayout.leftMargin)x=this.width-this.width/5-lpLayout.leftMargin;
			int y = Y - _yDelta;
			if(y<-lpLayout.topMargin)y=-lpLayout.topMargin;
			// Lowest allowed top margin: screen height minus the button size, twice the list's
			// bottom margin, h and 40 px. With a 1920 px screen, a 216 px button, no bottom margin
			// and h of 240, that is 1920 - 216 - 240 - 40 = 1424.
			if(y>height-this.width/5-lpLayout.bottomMargin*2-h-40)y=height-this.width/5-lpLayout.bottomMargin*2-h-40;
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;

			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		_root.invalidate();
		return true;
	}
	/**
	 * Fetches the company behind a progress dialog that cannot be cancelled. doInBackground
	 * returns the ErrorCode ("0" on success), null when there is no response, and "ERR1000" on a
	 * JSON error. onPostExecute maps each result to setupView or a toast.
	 */
	class AttemptLoadCompany extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanySmallActivity.this);
			pDialog.setMessage(CompanySmallActivity.this.getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		protected String doInBackground(String... args) {
			try {
				// The user name and language come from the local database and must be present.
				HashMap<String, String> user = db.getUserDetails();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				params.add(new BasicNameValuePair("id", compid));
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
				params.add(new BasicNameValuePair("longi", longiown));
				params.add(new BasicNameValuePair("lati", latiown));
				params.add(new BasicNameValuePair("accu", accuracy));
				params.add(new BasicNameValuePair("pos", pos));
				
				
				
				JSONObject dataset = jsonParser.makeHttpRequest(COMPANY_URL, "GET", params);
				if (dataset != null) {
					String success = dataset.getString("ErrorCode");
					if (success.equals("0")) {
						JSONObject c = dataset.getJSONObject("Company");
						HashMap map1 = new HashMap();
						UserFunctions.setMenuColors(getApplicationContext(), dataset);
						// companyHash is replaced only on success, so any other code leaves the
						// previous company in place.
						companyHash = UserFunctions.putCompanyExt(map1, c);
						// Fills the title when neither the extras nor the database supplied one.
						if(title.equals("")) {
							title = map1.get("Title").toString();
						}
					}
					return success;
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "ERR1000";
		}
		protected void onPostExecute(String errorcode) {
			pDialog.dismiss();
			// A null result separates an offline device from an unreachable server by using
			// UserFunctions.isOnline.
			if (errorcode != null) {
				if (errorcode.equals("0")) {
					setupView();
				} else {
					// Other codes are turned into a message by Errors.getError.
					if (errorcode.equals("ERR1000")) {
						Context context = getApplicationContext();
						int duration = Toast.LENGTH_LONG;
						CharSequence text = getResources().getString(R.string.ERR1000);
						Toast toast = Toast.makeText(context, text, duration);
						toast.show();
					} else {
						Context context = getApplicationContext();
						
						int duration = Toast.LENGTH_LONG;
						CharSequence text = Errors.getError(errorcode, context);
						Toast toast = Toast.makeText(context, text, duration);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
						toast.show();
					}
				}
			} else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					Context context = getApplicationContext();
					CharSequence text = CompanySmallActivity.this.getResources().getString(R.string.no_server);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				} else {
					Context context = getApplicationContext();
					CharSequence text = CompanySmallActivity.this.getResources().getString(R.string.no_internet);
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
				}
			}
		}
	}
	/**
	 * Passes the Photos list to the full-screen viewer as its JSON string form.
	 */
	public void showPhoto(){
		Intent i = new Intent(getApplicationContext(), FullScreenViewActivity.class);
		i.putExtra("photos", companyHash.get("Photos").toString());
		startActivity(i);
		overridePendingTransition(0, 0);
	}
	/**
	 * Loads the generalbackgroundimage URL off the main thread and sets the result on back. An
	 * IOException yields null, which clears that background.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {		
		}
		@Override
		protected Drawable doInBackground(String... args) {
			SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);	
			String url = settings.getString("generalbackgroundimage", null);
			try {
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				return null;
			}
		}	
		protected void onPostExecute(Drawable background) { 
			// View.setBackground exists only from API 16 on, so older versions use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				back.setBackgroundDrawable(background);
			} else {
				back.setBackground(background);
			}
		}
	}
}
