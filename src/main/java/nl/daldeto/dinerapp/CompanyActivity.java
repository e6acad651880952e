package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.HashMap;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderGet;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

public class CompanyActivity extends Activity implements OnMapReadyCallback,View.OnTouchListener {

	SharedPreferences settings;

	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	String longiown = "", latiown = "", longi = "", lati = "", accuracy = "";
	ImageView _view;
	ViewGroup _root;
	DatabaseHandler db;
	static HashMap companyHash = new HashMap();
	static ArrayList<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
	String compid = "0";
	static LatLng PLACE, PLACEOWN;
	Bundle extras;
	Boolean showOptions = true, isfav, allowedit, info;
	String headcatid;
	
	private int _xDelta;
    private int _yDelta;
    private int _xOld;
    private int _yOld;
	
	String COMPANY_URL = UserFunctions.getWebserviceUrl("GetCompany"),
			   DELETECOMPANY_URL = UserFunctions.getWebserviceUrl("GetDeleteCompany"), DELETEFAVCOMPANY_URL = UserFunctions.getWebserviceUrl("GetDeleteFavCompany"),
			   FAVCOMPANY_URL = UserFunctions.getWebserviceUrl("GetFavCompany"),
			   UNSUBSCRIBE_URL = UserFunctions.getWebserviceUrl("GetUnsubscribe"),
			   ACTIVE_URL = UserFunctions.getWebserviceUrl("GetChangeActive");
			   
	static String actionButtonTitle = "";
	String pic;
	private Menu menu;
	public static boolean collapsed, collapsible;
	private GoogleMap googleMap;
	public ImageLoader imageLoader;
	public ImageLoaderGet imageLoaderGet; 
	ImageView imageCompany;
	int width, height;
	int h;
	boolean landscape;
	ArrayList<String> picas;
	Boolean setHeight, sli, sliding, init, showTitleBelow = true, showHeader = true;
	FrameLayout frame;
	String date, pos = "0";
	String code;
	String title = "";
	boolean descVis=false, openVis=false, pricVis=false, extrVis=false, interVis=false, rentVis=false;
	final Handler handler = new Handler();
	final Drawable[] backgrounds = new Drawable[2];
	LinearLayout back;
	View divider1;
	Handler timerHandler = new Handler();
	
	public static boolean order;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		
		extras = getIntent().getExtras();
		
		int orientView = this.getResources().getConfiguration().orientation;
	    if (orientView == Configuration.ORIENTATION_LANDSCAPE) {
	    	landscape = true;
	    } else {
	    	if(UserFunctions.getTabletType(getApplicationContext(), CompanyActivity.this)){
	    		if(extras.containsKey("landscape")){
	            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    		UserFunctions.setLanguage(getBaseContext());
	            	landscape = true;
		    		// Returns right after asking for landscape, so this instance skips setGeneral,
		    		// the order reset and the company load.
		    		return;
	    		}
	    	}
	    }
	    
		setGeneral();
		
		showOptions = settings.getBoolean("showoptionscompany", false);
		showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
		
		// orderList is static and shared, so it is emptied for each company opened.
		orderList.clear();
		sliding = false;
		sli = false;
		init = true;
		setHeight = false;
		info = false;
		isfav = false;
		allowedit = false;
		pic = "";
		// Starts every company with an empty stored order. commit() writes synchronously before
		// the load begins.
		SharedPreferences order = getSharedPreferences("order", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = order.edit();
    	editor.putString("cost", "0.00");
    	editor.putInt("num", 0);
    	editor.commit();
    	
    	if(extras.containsKey("favitems")) isfav = Boolean.parseBoolean(extras.getString("favitems"));
    	
		compid = (String) extras.get("companyid").toString();
		// A "title" extra is required. When it is empty, the name is taken from the database row
		// for compid.
		if(extras.getString("title").equals("")) {
			String name = (String) db.getParcWithId(compid).get("name").toString();
			if((!(name == null))) title = name;
		} else {
			title = extras.getString("title");
		}

		if(!showTitleBelow)setTitle(title);

		else setTitle("");
		
		if(extras.containsKey("pos")) pos = (String) extras.get("pos").toString();
		else pos = "0";
		
		if(extras.containsKey("date")) date = (String) extras.get("date").toString(); else date = "";
		
		if(extras.containsKey("info")) info = true;
		
		headcatid = extras.getString("headcatid");
		
		// Only this headcatid sends the load to the GetMyRent endpoint instead of GetCompany.
		if(headcatid!=null && headcatid.equals("57")) {COMPANY_URL = UserFunctions.getWebserviceUrl("GetMyRent");}
		
		SharedPreferences location = getSharedPreferences("Location", Context.MODE_PRIVATE);
        // These stay null when no location has been stored.
        latiown = location.getString("Lati", null);
        longiown = location.getString("Longi", null);
        accuracy = location.getString("Accu", null);
        
		new AttemptLoadCompany().execute();
		
    }
	
	// Cycles through the company pictures with a cross-fade, caching loaded images
	private Runnable slider = new Runnable() {
        int i = 0;
		int j = 0;
        
        @Override
        public void run() {
        	int height = imageCompany.getHeight(); 
            int width = imageCompany.getWidth();
            if(!(imageCompany.getDrawable() == null)){
                // Scales the picture's height to the view's width; the float casts avoid integer
                // division. An 800x600 picture in a 400-wide view gives 600*(400/800)=300.
                int imageHeight = (int)(imageCompany.getDrawable().getIntrinsicHeight()*((float)width/(float)imageCompany.getDrawable().getIntrinsicWidth()));
                // A taller picture clears setHeight so the view is resized to fit it.
                if(imageHeight > height){
                	setHeight = false;
                	height = imageHeight;
                }
            }
            // Layout params are applied once and again only after a taller picture resets
            // setHeight.
            if(height > 0 && !setHeight) {
        		setHeight = true;
        		ViewGroup.LayoutParams layoutParams = imageCompany.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                imageCompany.setLayoutParams(layoutParams);
        	}

            Drawable bmp = null;
            boolean not = false;
            
            // j survives between runs and indexes picas, so picas must hold at least one entry.
            if (MainActivity.images.containsKey(picas.get(j))) {
            	bmp = MainActivity.images.get(picas.get(j));
            } else{
            	Bitmap bm = imageLoaderGet.GetImage(picas.get(j), imageCompany);
            	if(bm!=null) bmp = new BitmapDrawable(getResources(), bm);
            	not = true;
            }
            if (bmp!=null){
            	if(not) MainActivity.images.put(picas.get(j), bmp);
            	// During the first two loads the two slots are filled in turn. After that the
            	// older slot is dropped and the new picture becomes the fade target.
            	if(init) {
            		if(!sli) {
        				sli = true;
        				backgrounds[0] = bmp;
        			} else {
        				backgrounds[1] = bmp;
        				init = false;
        			}
        		} else {
        			backgrounds[0] = backgrounds[1];
        			backgrounds[1] = bmp;
        		}
        		// Slot 1 is still empty after the very first picture, so the next one is fetched
        		// at once instead of waiting.
        		if(backgrounds[1]!=null){
        			TransitionDrawable td = new TransitionDrawable(backgrounds);
        	        imageCompany.setImageDrawable(td);
        	        td.startTransition(3000);
        	        // if more images continue otherwise start again
        	        if((++j)==picas.size()){j = 0;}
        			// Each picture shows for 7000 ms, of which the first 3000 ms are the
        			// cross-fade.
        			handler.postDelayed(this, 7000);
            	} else if((++j)<picas.size()) {
        			handler.post(this);
        		} else {
        			j = 0;handler.post(this);
        		}
            } else {
            	// A picture that gives no bitmap is skipped and the next one is tried without
            	// delay.
            	if((++j)==picas.size()){j = 0;}
            	handler.post(this);
            }
        }
    };
}
