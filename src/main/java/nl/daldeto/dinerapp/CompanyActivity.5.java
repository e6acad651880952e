package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.HttpConnection;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.PathJSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyActivity extends Activity implements View.OnTouchListener, OnMapReadyCallback{
	Bundle extras;

	String COMPANY_URL;
	String UNSUBSCRIBE_URL;
	String DELETECOMPANY_URL;
	DatabaseHandler db; 
    JSONParser jsonParser =  new JSONParser();
	/**
	 * Shared by all tasks. Each onPreExecute replaces it, so onPostExecute dismisses the most
	 * recently shown dialog.
	 */
	ProgressDialog pDialog;
	private GoogleMap googleMap;
	String longiown="";
	String latiown = "";
	String code;
	String accuracy="";
	String compid="0";
	public static boolean order;
	public static boolean collapsible;
	public static boolean collapsed;
	String pos="0";
	Boolean allowedit;
	String title;
	int width;
	static HashMap companyHash = new HashMap();
	/**
	 * Loads the company. On success it opens a web page, an external link, the menu list or the
	 * interaction screen, or falls back to setupView().
	 */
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
            // Stays null when no JSON came back, and onPostExecute reads null as a connection
            // problem. "ERR1000" means the response could not be parsed.
            String errorcode = null;
    		try {
    			HashMap<String, String> user = db.getUserDetails();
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
					if(errorcode.equals("0")){
						JSONObject companyobject = json.getJSONObject("Company");
						HashMap item = new HashMap();
						UserFunctions.setMenuColors(getApplicationContext(), json);
						// companyHash is static, so this replaces the company for every instance.
						// AttemptUnsubscribe later reads its "Id".
						companyHash = UserFunctions.putCompanyExt(item, companyobject);
						
						// Only assigned on success; otherwise allowedit keeps whatever value it
						// had before.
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
					JSONArray subarray = (JSONArray) companyHash.get("Subitem");

					// When Linkuse is "true", Linkpage takes priority over Linkrent. Both paths
					// finish this activity and skip the rest of the routing. The text "null" is
					// treated the same as an empty value.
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
					// Ordering is on if either Order or Payment is "true". The static flag is
					// overwritten on every successful load.
					if(companyHash.containsKey("Order") && companyHash.get("Order").toString().equals("true")){
						order = true;
					}
					else if(companyHash.containsKey("Payment") && companyHash.get("Payment").toString().equals("true")){
						order = true;
					}
					else{
						order = false;
					}

					// Both flags default to true. Only an explicit "false" from the server clears
					// them, so a missing key leaves them true.
					collapsed = true;
					if(companyHash.containsKey("Collapsed") && companyHash.get("Collapsed").toString().equals("false"))
						collapsed = false;
					
					collapsible=true;
					if(companyHash.containsKey("Collapsible") && companyHash.get("Collapsible").toString().equals("false"))
						collapsible = false;
					// && binds tighter than ||, so this branch runs when the "reserve" extra is
					// "true" or when Showmenu is "true". Either one is enough.
					if(extras.containsKey("reserve") && extras.getString("reserve").equals("true") || companyHash.containsKey("Showmenu") && companyHash.get("Showmenu").toString().equals("true")){
						try{
						if(subarray != null){
							// Only the first subitem decides where to go next.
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
								
								// A non-empty LinkMenu replaces the intent with a browser view.
								// The extras put on the old intent above (landscape, objectmenid,
								// item, companyid) are not carried over.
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
	        					// Finishing first takes this screen off the back stack, so going
	        					// back from the next screen does not return here.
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
						}
						else{
							setupView();
						}
						}catch(JSONException e){}
					}
					else{
						setupView();
					}

				}
				else{
					// ERR1000 comes from a local parse failure, so it uses its own string instead
					// of a lookup through Errors.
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
            if(errorcode != null){
				if(errorcode.equals("0")){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
	                toast.show();
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					// CLEAR_TOP brings an existing MainActivity forward and closes every activity
					// above it, this one included.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(0, 0);
					return;
				}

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
	
	class AttemptUnsubscribe extends AsyncTask<String, String, String> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pDialog = new ProgressDialog(CompanyActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            // This is the only dialog that can be cancelled. Cancelling just hides it while the
            // request keeps running.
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
    			params.add(new BasicNameValuePair("company", companyHash.get("Id").toString()));
    			params.add(new BasicNameValuePair("code", code));

    			// This local parser shadows the jsonParser field.
    			JSONParser jsonParser = new JSONParser();

    			// getting JSON Object
    			JSONObject json = jsonParser.makeHttpRequest(UNSUBSCRIBE_URL,"GET" , params);
    			
    			if(json != null){
    				errorcode = json.getString("ErrorCode");
    			}

    		} catch (JSONException e) {
    			// Unlike the other tasks, a parse failure here returns null, which onPostExecute
    			// shows as the no-internet message.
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
    			
			}
			else{
				Toast toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 100);
				toast.show();
    			
			}

    	}

    }
	
	/**
	 * Fetches url[0] as text and hands it to ParserTask, which draws the route.
	 */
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
	        
	        // If the read failed, data is "" and the JSONObject constructor throws on it.
	        // ParserTask then returns null and draws nothing.
	        new ParserTask().execute(result);
	    }
	}
	
	/** Parses route JSON into lists of points and draws them on the map */
	private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

	    // Parsing the data in non-ui thread    		
		@Override
	    protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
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
			ArrayList<LatLng> points = null; 
	        PolylineOptions lineOptions = null;
	        
	        for(int i=0;i<result.size();i++){
	            points = new ArrayList<LatLng>();
	            lineOptions = new PolylineOptions();
	            
	            List<HashMap<String, String>> path = result.get(i);
	                
	            for(int j=0;j<path.size();j++){
	                HashMap<String,String> point = path.get(j);	                    
	                
	                double lat = Double.parseDouble(point.get("lat"));
	                double lng = Double.parseDouble(point.get("lng"));
	                LatLng position = new LatLng(lat, lng);	                  
	                
	                points.add(position);	                    
	            }
	            
	            lineOptions.addAll(points);
	            // Polyline width is in screen pixels.
	            lineOptions.width(5);
	            lineOptions.color(getResources().getColor(R.color.red));	                
	        }
	        
	        // Each loop pass replaces lineOptions, so only the last route is drawn. With an empty
	        // result it stays null and nothing is added to the map.
	        if(lineOptions != null)
	        	googleMap.addPolyline(lineOptions);
	    }            
	}
}
