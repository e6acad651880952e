package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.HttpConnection;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation covers setBackgroundDrawable, ProgressDialog and OnCameraChangeListener. Unchecked
 * covers the raw HashMap and List parameter lists.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class CompanyActivity extends Activity implements OnTouchListener, OnMapReadyCallback {

    LinearLayout back;
	Boolean sliding;
	public ImageLoader imageLoader;
	ArrayList<String> picas;
	ImageView imageCompany;
	FrameLayout frame;
	ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	DatabaseHandler db;
	String longiown = "", latiown = "", longi = "", lati = "", compid = "0";
	private GoogleMap googleMap;
	static LatLng PLACE, PLACEOWN;
	View divider1;
	static HashMap companyHash = new HashMap();
	Boolean active;
	final Handler handler = new Handler();
	Handler timerHandler = new Handler();
	String DELETEFAVCOMPANY_URL, FAVCOMPANY_URL, ACTIVE_URL, pic, code, title, date, headcatid;
	Boolean allowedit;
	private Menu menu;
	private Runnable slider;
	
	// Downloads on a worker thread and then hands the text to ParserTask. On any failure the error
	// is logged and an empty string is passed on.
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
			ParserTask parserTask = new ParserTask();
			parserTask.execute(result);
		}
	}
	
	// The map arrives later through onMapReady. While googleMap is still null, calling this again
	// requests it again.
	private void initializeMap() {
		if (googleMap == null) {
			((MapFragment) getFragmentManager().findFragmentById(R.id.google)).getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		// companyHash is static, so every instance shares it. Each key read here must hold a
		// non-null value, or toString throws. An empty latitude or longitude hides the map and its
		// divider.
		lati = companyHash.get("Lat").toString();
		longi = companyHash.get("Longi").toString();
		if (longi.equals("") || lati.equals("")) {
			frame.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		} else {
			PLACE = new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
			String name = companyHash.get("Companynamemap").toString();
			String myplace = getResources().getString(R.string.myplace);
			double lanown = Double.parseDouble(latiown);
			double lonnown = Double.parseDouble(longiown);
			List<LatLng> mMarkerArray = new ArrayList<LatLng>();
            MarkerOptions options = new MarkerOptions();
            options.position(PLACE);
            googleMap.addMarker(options.title(name));
            mMarkerArray.add(PLACE);

			// Without an own position, fall back to the position of the park
			if (lanown == 0 || lonnown == 0) {
				// A missing park coordinate arrives as the literal text "null", not as a null
				// reference. When both are present, the own marker is labelled with the park name
				// from the local database instead of R.string.myplace.
				if (!companyHash.get("LatCompany").toString().equals("null") && !companyHash.get("LongiCompany").toString().equals("null")) {
					lanown = Double.parseDouble(companyHash.get("LatCompany").toString());
					lonnown = Double.parseDouble(companyHash.get("LongiCompany").toString());
					HashMap<String, String> user = db.getUserDetails();
					HashMap<String, Object> company = db.getParcWithId(user.get("companyid").toString());
					myplace = company.get("name").toString();
				}
			}
			// The directions request runs only when both markers exist, since the URL needs an
			// origin and a destination.
			if (lanown != 0 && lonnown != 0) {
				PLACEOWN = new LatLng(lanown, lonnown);
                options.position(PLACEOWN);
                googleMap.addMarker(options.title(myplace));
                mMarkerArray.add(PLACEOWN);
				String url = getMapsApiDirectionsUrl();
				ReadTask downloadTask = new ReadTask();
				downloadTask.execute(url);
			}
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			// Fit the camera to the markers once, then stop listening
			googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
				public void onCameraChange(CameraPosition arg0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(PLACE);
					// With two markers the camera fits both with 50 px padding. With only the
					// company marker it centres on it at zoom 12.
					if (PLACEOWN != null) {
						builder.include(PLACEOWN);
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
					} else googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PLACE, 12));
					// Caps the zoom at 15, so two markers close together, or a tight bounds fit,
					// do not zoom in to street level.
					if (googleMap.getCameraPosition().zoom > 15)
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PLACE, 15));
					// Removing the listener makes the fit run once. The moveCamera calls above
					// raise camera changes themselves, so with the listener kept this would keep
					// refitting.
					googleMap.setOnCameraChangeListener(null);
				}
			});
            googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    return true;
                }
            });
		}
	}

	private String getMapsApiDirectionsUrl() {
		// Doubles print with a dot whatever the locale. For example, own 52.1, 5.2 and company
		// 52.3, 4.9 give origin=52.1,5.2&destination=52.3,4.9&sensor=false.
		String str_origin = "origin=" + PLACEOWN.latitude + "," + PLACEOWN.longitude;
		String str_dest = "destination=" + PLACE.latitude + "," + PLACE.longitude;
		String sensor = "sensor=false";
		String parameters = str_origin + "&" + str_dest + "&" + sensor;
		String output = "json";
		return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
	}
	
	// Asks for a numeric, masked code with the keyboard forced open. The positive button takes its
	// label from company data, stores the entry in code and starts AttemptUnsubscribe.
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Until sliding holds a value, resuming starts nothing.
		if (sliding == null)
			return;
		if (!sliding) {
			// The slideshow restarts only with more than one picture, showing the first one at
			// once and the next step after 100 ms.
			if (picas != null && picas.size() > 1) {
				sliding = true;
				imageLoader.DisplayImage(picas.get(0), imageCompany);
				timerHandler.postDelayed(slider, 100);
			}
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        int color = UserFunctions.getHeaderIconColor(getApplicationContext());
        MenuColorizer.colorMenu(this, menu, color, 204);
        return true;
    }

    @Override
    protected void onPause() {
        // slider is cleared from both handlers, since it may be queued on either. Setting sliding
        // to false lets onResume start it again.
        handler.removeCallbacks(slider);
        timerHandler.removeCallbacks(slider);
        super.onPause();
        sliding = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                SharedPreferences orderpref = getSharedPreferences("order", 0);
                // "num" in the "order" preferences counts pending orders. With any pending,
                // leaving shows a warning instead of closing.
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
        return super.onOptionsItemSelected(item);
    }

	public void ActionCompany() {
		Intent i = new Intent(getApplicationContext(), ModificationActivity.class);
		i.putExtra("compid", compid);
		// Only a headcatid of "57" gives type "2". Null or any other value gives type "1".
		if (headcatid != null && headcatid.equals("57"))
			i.putExtra("type", "2");
		else i.putExtra("type", "1");
		startActivity(i);
		overridePendingTransition(0, 0);
	}
	
	// Every key read here must exist in companyHash with a non-null value, or toString throws
	// before the activity starts.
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

	// All three request tasks share one outcome rule. "0" shows a success toast, and any other
	// error code, including "ERR1000" from a JSON failure, shows nothing. Null means no JSON came
	// back, and the toast tells a server problem from no connection. Each task replaces the shared
	// pDialog.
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
				// Sent as the text "true" or "false".
				params.add(new BasicNameValuePair("active", active.toString()));
				JSONObject json = jsonParser.makeHttpRequest(ACTIVE_URL, "GET", params);
				if (json != null) return json.getString("ErrorCode");
			} catch (JSONException e) {
				e.printStackTrace();
				String result = "ERR1000";
				return result;
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (file_url != null) {
				if (file_url.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.editsaved), Toast.LENGTH_LONG);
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
				String result = "ERR1000";
				return result;
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (file_url != null) {
				if (file_url.equals("0")) {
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
				String result = "ERR1000";
				return result;
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (file_url != null) {
				if (file_url.equals("0")) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();
					// After the favourite is removed, this screen closes.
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
	
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Drawable doInBackground(String... args) {
			Drawable drawable = null;
			// The background URL comes from the SETTINGS preferences. On an IOException the
			// drawable is null, and that null is still applied in onPostExecute.
			String urlim = getSharedPreferences("SETTINGS", 0).getString("generalbackgroundimage", null);
			try {
				drawable = UserFunctions.drawableFromUrl(urlim);
			} catch (IOException e) {
				return null;
			}
			return drawable;
		}

		protected void onPostExecute(Drawable draw) {
			// setBackground exists only from API 16, so older devices use the deprecated call.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackgroundDrawable(draw);
			} else {
				back.setBackground(draw);
			}
		}
	}
}
