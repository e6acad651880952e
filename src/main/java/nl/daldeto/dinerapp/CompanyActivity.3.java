package nl.daldeto.dinerapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.UserFunctions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity extends Activity implements View.OnTouchListener,OnMapReadyCallback {

	DatabaseHandler db;
 
	/**
	 * The map is static, so every instance of this activity reads the same company data through
	 * keys such as Linkrent, Subitem and Photos.
	 */
	@SuppressWarnings("rawtypes")
	static HashMap	companyHash = new HashMap();

	LinearLayout back;
	String title;
	int h;
	
	// SETTINGS
	SharedPreferences settings;
	boolean landscape;
	
	Bundle extras;
	
	Boolean showHeader;
	
	// FLASH BUTTON
	ViewGroup _root;
	ImageView _view;
	private int _xDelta;
	private int _yDelta;
	private int _xOld;
	private int _yOld;
	int width;
	int height;
	
	Boolean showTitleBelow;

	// Loads the general background image off the UI thread
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(String... args) {
			String url = getSharedPreferences("SETTINGS",0).getString("generalbackgroundimage", null);
			try {
				return UserFunctions.drawableFromUrl(url);
			} catch (IOException e) {
				// A failed download yields null, which clears the background in onPostExecute.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable draw) {
			// setBackground only exists from API 16, so older devices use the deprecated setter.
			if (Build.VERSION.SDK_INT < 16)
				back.setBackgroundDrawable(draw);
			else
				back.setBackground(draw);
		}
	}
	
	public void setGeneral() {
		settings=getSharedPreferences("SETTINGS",0);
        showHeader=settings.getBoolean("showheader", false);

        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
        } else {
	        // requestFeature only works before content is set, so setGeneral has to run before
	        // setContentView.
	        getTheme().applyStyle(R.style.ConOver, true);
	    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	    	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	    	getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
		// This runs after the header branch, so landscape always ends with an opaque black action
		// bar, whatever showheader says.
		if (landscape) {
	    	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
	    	getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		}
        
		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(getApplicationContext());
		UserFunctions.ShowBanner(getApplicationContext(),this);
		UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
		UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}
	
	// Background setter if we have one
	@TargetApi(16)
	public void setBackground() {
		ScrollView scroll=(ScrollView)findViewById(R.id.scroll);
		scroll.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
		
		SharedPreferences settings=getSharedPreferences("SETTINGS",0);
		
    	if (!showHeader) {
			int actionBarHeight = settings.getInt("heightheader", 0);
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// The top padding is the screen height divided by the stored header value, for example
			// 1920 / 12 = 160 px. heightheader must be nonzero here. The drag limit in onTouch
			// also subtracts h.
			h =  size.y / actionBarHeight;
			scroll.setPadding(0,h,0,0);
    	}
		
		back=((LinearLayout)findViewById(R.id.back));

		// getString's default is null, so the key must be stored. An empty value means there is no
		// image; the scroll view then turns transparent so the image loaded onto back shows
		// through.
		if (!settings.getString("generalbackgroundimage", null).equals("")) {
			scroll.setBackgroundColor(getResources().getColor(R.color.trans));
			AttemptBackground task = new AttemptBackground();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		// In landscape the title label and header logo are never shown.
		if (!landscape) {
			showTitleBelow();
			showHeaderLogo();
		}
	}
	
	public void showTitleBelow() {
		TextView lbl=(TextView)findViewById(R.id.titlebelow);
		if (showTitleBelow) {
        	if (!settings.getString("showtitlebelowfont", null).equals("")) {
           		File file=new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
           		// The font must exist under /sdcard/Fonts, have a name longer than four characters
           		// and the app must have read permission. Otherwise the default typeface stays.
           		if (file.exists() && settings.getString("showtitlebelowfont", null).length()>4 && UserFunctions.readFilePermission(getApplicationContext())) {
	        		final Typeface tf = Typeface.createFromFile(file);     		
	        	    lbl.setTypeface(tf);	
           		}
        	}
			
    		if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
    			lbl.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
    		} else {
    			lbl.setVisibility(View.GONE);
    		}
    		lbl.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));        	

        	GradientDrawable.Orientation gradient=GradientDrawable.Orientation.TOP_BOTTOM;
        	if (settings.getString("showtitlebelowgradient", null).equals("1")) gradient=GradientDrawable.Orientation.LEFT_RIGHT;
            // Subtracting 2^24 from a six-digit hex RGB value sets the alpha byte to FF. For
            // example, "FF0000" gives 16711680 - 16777216 = 0xFFFF0000, opaque red.
            GradientDrawable bg = new GradientDrawable(gradient,
                    new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null),16)-16777216,
                    		   Integer.parseInt(settings.getString("showtitlebelowback1", null),16)-16777216});
            // By the arithmetic above, "00000000" would parse to opaque black, so that value is
            // replaced here by a fully transparent gradient.
            if (settings.getString("showtitlebelowback", null)!=null && settings.getString("showtitlebelowback", null).equals("00000000")) bg = new GradientDrawable(gradient,
                    new int[] {0,0});
            if (settings.getString("showtitlebelowcorner", null).equals("1")) bg.setCornerRadius(10);
            
            bg.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)),Integer.parseInt(settings.getString("showtitlebelowbordercolor", null),16)-16777216);
    		// 0, 1 and 2 map to left, center and right. Any other value keeps the label's current
    		// gravity.
    		if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==0) lbl.setGravity(Gravity.LEFT);
    		if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==1) lbl.setGravity(Gravity.CENTER);
    		if (Integer.parseInt(settings.getString("showtitlebelowalignment", null))==2) lbl.setGravity(Gravity.RIGHT);

    		// Side margins are 10 dp plus the shared submenu margin. Top and bottom use a fixed 20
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

@SuppressWarnings("deprecation")
@TargetApi(17)
public void showHeaderLogo() {
	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	Point size = new Point();
	display.getSize(size);
	// All four paddings are percentages of the screen width, top and bottom included. For example,
	// 5 on a 1080 px screen gives 54 px.
	int paddingleft = size.x*settings.getInt("headerpaddingleft", 0)/100;
	int paddingtop = size.x*settings.getInt("headerpaddingtop", 0)/100;	
	int paddingright = size.x*settings.getInt("headerpaddingright", 0)/100;
	int paddingbottom = size.x*settings.getInt("headerpaddingbottom", 0)/100;

	ImageView imgH=((ImageView)findViewById(android.R.id.home));
	imgH.setPadding(paddingleft,paddingtop,paddingright,paddingbottom);

		_root = (ViewGroup) findViewById(R.id.list);
        
		_view = new ImageView(this);

        String url = settings.getString("logoheader", null);
          
        width = size.x;
        height = size.y;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=0;
		// The negative top margin pulls the logo 14 px up over the list's top edge.
		lp.topMargin=-14;
		_view.setAdjustViewBounds(true);
		_view.setScaleType(ImageView.ScaleType.CENTER_CROP);

		_view.setBackgroundColor(UserFunctions.getColor(null));

		new ImageLoader(getApplicationContext()).DisplayImage(url, _view);		

		_view.setLayoutParams(lp);
	
		_root.addView(_view);
	}
	
	@Override
	public void onBackPressed() {
		// A non-zero order count asks for confirmation before leaving. Without an order the screen
		// closes without animation.
		if (getSharedPreferences("order", 0).getInt("num", 0)>0) {
			showAlert(getResources().getString(R.string.order_delete));
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	public void showAlert(String msg) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 
		alert.setTitle(getResources().getString(R.string.orderview));
		alert.setMessage(msg);
		
		alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		// The positive button only finishes the activity. Cancel leaves the screen open.
		alert.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    finish();
				overridePendingTransition(0, 0);
			}
		});
		alert.show();		
	}
	
	public void showButton() {
		_root = (ViewGroup) findViewById(R.id.list);
        
		_view = new ImageView(this);
		
		SharedPreferences settings=getSharedPreferences("SETTINGS",0);

		String url=settings.getString("flybuttonimagepen", null);
    	Boolean image = true;
    	// An empty image setting draws a rounded, bordered button with a tinted icon instead of a
    	// remote image. The value must not be null.
    	if (url.equals("")) {
    		image = false;
    	}
		//imageview parameters
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		// The button is a square one fifth of the screen width, placed 15 px from the right edge.
		// For example, at width 1080 it is 216 px, with leftMargin 1080 - 216 - 15 = 849.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width/5, width/5);
		_view.setPadding(15,15,15,15);
		lp.leftMargin = width-width/5-15;
		// getFlyButtonHeight is used as a percentage of screen height.
		lp.topMargin = size.y*UserFunctions.getFlyButtonHeight(getApplicationContext())/100;
		// The negative bottom and right margins let the fixed-size view sit against the parent's
		// far edges without RelativeLayout shrinking it.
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
     		
     		Drawable d = getResources().getDrawable(R.drawable.ic_edit);
     		d.setColorFilter(UserFunctions.getColor(settings.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
     		_view.setImageDrawable(d);
         }
       
		_view.setLayoutParams(lp);			
		_view.setOnTouchListener(this);
		_root.addView(_view);
	}	

	/**
	 * This is the same layout as showButton, but it uses the mail image setting and the mail icon.
	 */
	public void showButtonAction() {
		_root = (ViewGroup) findViewById(R.id.list);
        
		_view = new ImageView(this);
		
		SharedPreferences settings=getSharedPreferences("SETTINGS",0);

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
		// An empty value or the text "null" (a JSON null turned into a string) means there is no
		// external link, so the in-app screens are used instead.
		if (companyHash.get("Linkrent").toString().equals("") || companyHash.get("Linkrent").toString().equals("null")) {
			 // The length of the Subitem array decides the screen. 0 opens an interaction with id
			 // "0". 1 opens either the menu list or that item's interaction. More than 1 opens the
			 // menu list or the sub-item list, judged only by the first entry's Menu flag.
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
    
	@Override
	@SuppressWarnings("deprecation")
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Stores the finger's offset from the view's margins so that ACTION_MOVE keeps the
				// grab point under the finger.
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;
				_xOld = X;
				_yOld = Y;
				break;
			case MotionEvent.ACTION_UP:
				// A release close to the press point counts as a click
				int deltaX = _xOld - X;
				int deltaY = _yOld - Y;
			    // Movement under width/80 on both axes counts as a tap, for example under 13 px at
			    // width 1080. Anything larger is treated as a drag only.
			    if (deltaX < width/80 && deltaY < width/80 && deltaX > -width/80 && deltaY > -width/80) {
	    			// Admin users are routed by Changeactive and Sponsored. Everyone else gets the
	    			// normal clickAction navigation.
	    			if (((String) db.getUserDetails().get("isadmin")).toString().equals("true")) {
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
				LinearLayout.LayoutParams lpLayout = (LinearLayout.LayoutParams) _root.getLayoutParams();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				int newLeftMargin = X - _xDelta;
				// The clamps keep the button on screen even though the parent has its own margins.
				// Left can reach the screen edge, and right stops one button width before the
				// screen width.
				if (newLeftMargin<-lpLayout.leftMargin) newLeftMargin = -lpLayout.leftMargin;
				if (newLeftMargin>width-width/5-lpLayout.leftMargin) newLeftMargin = width-width/5-lpLayout.leftMargin;
				int newTopMargin = Y - _yDelta;
				if (newTopMargin<-lpLayout.topMargin) newTopMargin = -lpLayout.topMargin;
				// The lower limit subtracts the button size, twice the parent's bottom margin, the
				// header padding h and a further 40 px.
				if (newTopMargin>height-width/5-lpLayout.bottomMargin*2-h-40) newTopMargin = height-width/5-lpLayout.bottomMargin*2-h-40;
		        layoutParams.leftMargin = newLeftMargin;
		        layoutParams.topMargin = newTopMargin;
		        layoutParams.rightMargin = -250;
		        layoutParams.bottomMargin = -250;
		        view.setLayoutParams(layoutParams);
				break;
		}
		_root.invalidate();	
		return true;
	}

	public static void setNewBackground(Button layout,Context context){
		if(Build.VERSION.SDK_INT >= 16){
			layout.setBackgroundColor(UserFunctions.getButtonColor(context));
		}else{
			BitmapFactory.decodeResource(context.getResources(),
			                       R.drawable.gradient);
			layout.setBackgroundColor(UserFunctions.getButtonColor(context));
		}
	}
	
	public void showPhoto() {
		Intent in = null;
    	in = new Intent(getApplicationContext(), FullScreenViewActivity.class);
   		// Photos is passed on as its string form.
   		in.putExtra("photos", companyHash.get("Photos").toString());
    	startActivity(in);
    	overridePendingTransition(0, 0);
	}

}
