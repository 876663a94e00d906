/*
 * Runs the app's main screen: a zone spinner, a holiday checkbox and a navigation drawer, with the
 * user's choices kept in the EMACPrefsFile shared preferences. On create, and again when the
 * preferences screen returns, a CallZoneWebservice task loads zones from the REST service or from
 * the offline zone database, depending on the saved access mode. It hands the resulting text to
 * addItemsOnZoneSpinner. That method keeps the raw text in globresult and res_arr, which
 * getZoneIdForZoneName reads later when the OK action stores the chosen zone. The static
 * maincontext is set in onCreate, and getServerUrl and other classes depend on it.
 */
package de.lansatec.elock.emac.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElockEMACAppMainActivity extends ActionBarActivity implements View.OnClickListener{
	
	private String mActivityTitle;  
	private DrawerLayout mDrawerLayout; 
	private ListView mDrawerList; 
	private ArrayAdapter<String> mAdapter; 
	private ActionBarDrawerToggle mDrawerToggle;
	private Spinner zonespin;
	private CheckBox holidaycheck;
	private OfflineZonesDataSource ozdatasource;
	/**
	 * Only the offline zone source is created, in CallZoneWebservice; this field is not assigned
	 * anywhere in the activity.
	 */
	private UidDataDataSource udatasource;

	/**
	 * Application context captured in onCreate; it stays null until then, so getServerUrl and
	 * getContextOfApplication depend on this activity having been created.
	 */
	public static Context maincontext = null;
	public final static String PREFS_NAME 	= "EMACPrefsFile";


	/**
	 * Holds "false" after a failed zone load in CallZoneWebservice.
	 */
	String webserviceresult;
	/**
	 * res_arr holds the last zone text split on "::"; zone_arr is scratch space for the id/name
	 * pair of one entry during parsing.
	 */
	String[] zone_arr = null;
	String[] res_arr = null;
	/**
	 * The raw zone text last given to addItemsOnZoneSpinner, which getZoneIdForZoneName parses
	 * again to find ids.
	 */
	String globresult = null;
    /**
     * Request code for the preferences screen, and the only one that onActivityResult uses to
     * reload zones.
     */
    static final int ACCESS_FLAG = 1;  // The request code

	/**
	 * access_val is the saved access mode; db_values accumulates the offline zone text;
	 * holiday_val is the saved holiday flag.
	 */
	String access_val = null;
	String db_values = null;
	String holiday_val = null;
	
	PowerManager.WakeLock wl;


	@Override
	public void onCreate(Bundle savedInstanceState){
	 
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_yok_app);

	    try {

		    maincontext = getApplicationContext();

			mDrawerList = (ListView)findViewById(R.id.navList);
			holidaycheck = (CheckBox) findViewById(R.id.checkHoliday);
			holidaycheck.setOnClickListener(this);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);     
	        getSupportActionBar().setHomeButtonEnabled(true);      
	        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);    
	        mActivityTitle = getTitle().toString();   
	        
		    //keeps the screen on (dimmed) while the app is running
		    PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		    wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		    
		    wl.acquire();
		    
		    
	        
	        //Preferences stuff
	        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        // A missing access mode reads as "default", which the check below treats the same as
	        // local access.
	        access_val = settings.getString("accessselect", "default");
	        
	        addDrawerItems();
	        
            // contains is used, not equality, so any saved value that includes "local" or
            // "default" selects the offline database.
            if ( access_val.contains("local") || access_val.contains("default")  )
            {
                holidaycheck.setVisibility(View.INVISIBLE);
            	Log.wtf("TEST","Webservices will not be called..local access only");
        		new CallZoneWebservice(this).execute("local");
            }
            else
            {
            	Log.wtf("TEST","Webservices will be called..web access only");
                holidaycheck.setVisibility(View.INVISIBLE);
                new CallZoneWebservice(this).execute("web");
            }
	        
	        //check if the holiday checkbox has to be checked or not
	        holiday_val = settings.getString("holiday", "none");

	        // onClick writes exactly "holiday" or "none", so only the first of these counts as
	        // checked.
	        if (holiday_val.contentEquals("holiday"))
	        	holidaycheck.setChecked(true);
	        else
	        	holidaycheck.setChecked(false);

	        
	        
	        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	        // The toggle has to be created here, because onPostCreate and onConfigurationChanged
	        // call mDrawerToggle.
	        setupDrawer();
	        
	    }	
	    catch (Exception e)
	    {
	    	Log.i("TEST", "Exception in main activity");
	    	e.printStackTrace();
	    }
	          
	  

	} 
	
	private void setupDrawer()
	{
		 // The toggle renames the action bar while the drawer is open and restores the title
		 // captured in onCreate when it closes. invalidateOptionsMenu makes the menu be rebuilt
		 // for each state.
		 mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_settings, R.string.drawer_open, R.string.drawer_close){
	            public void onDrawerOpened(View drawerView)
	            {
	                super.onDrawerOpened(drawerView);
	                getSupportActionBar().setTitle("Optionsmenü");
	                invalidateOptionsMenu();
	            }       
	            public void onDrawerClosed(View view) 
	            {       
	                super.onDrawerClosed(view);
	                getSupportActionBar().setTitle(mActivityTitle);
	                invalidateOptionsMenu();

	            }

	        };

	        mDrawerToggle.setDrawerIndicatorEnabled(true);
	        mDrawerLayout.setDrawerListener(mDrawerToggle);	
	}

	private void addDrawerItems() 
	{
		
		// The order of options_array must match the positions handled in DrawerItemClickListener.
		String[] osArray = getResources().getStringArray(R.array.options_array);
		
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, osArray);
        mDrawerList.setAdapter(mAdapter);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_yok_app, menu);
		return true;
	}
	
	@Override   
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	{          
	     if (keyCode == KeyEvent.KEYCODE_MENU) 
	     {               
	    	 // Open the navigation drawer on the menu key
	    	 mDrawerLayout.openDrawer(Gravity.LEFT);                 
	    	 return true;          
	    } 
	     else          
	     { 
	    	 return super.onKeyDown(keyCode, event);           
	     }   
	} 
	 
	/**
	 * Maps drawer rows by position: 0 opens the device id screen, 1 opens preferences with
	 * ACCESS_FLAG so that zones are reloaded on return, 2 opens the about screen, and 3 ends the
	 * process.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener 
	{   
	  	@Override   
	    public void onItemClick(AdapterView parent, View view, int position, long id) 
	    {        

			getResources();
			
			switch (position)
			{
				case 0:
					startActivityForResult( new Intent(maincontext, DeviceIdActivity.class), 0);
					break;
					
				case 1:
					
					Intent i1 = new Intent(maincontext, Preferences.class);
					startActivityForResult(i1, ACCESS_FLAG);
			        
			        // startActivityForResult does not wait, so this reads the preferences as they
			        // were before the screen opened.
			        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			        access_val = settings.getString("accessselect", "web");
			        
			        if ( access_val.contains("local") || access_val.contains("default")  )
			        {
				    	holidaycheck.setVisibility(View.INVISIBLE);
			        }
			        else
			        {
				    	holidaycheck.setVisibility(View.INVISIBLE);
			        }
					break;
					
				case 2:
					startActivityForResult( new Intent(maincontext, AboutActivity.class), 0);
					break;
					
				case 3:
					// System.exit ends the whole process, so onDestroy and the wake lock release
					// in it do not run.
					System.exit(1);
					break;
					
				default:
					break;
			}
			
	    }

	}
			
	@Override     
	public boolean onOptionsItemSelected(MenuItem item) 
	{          
		String zonechoice 		= null;

		// The OK action stores the chosen zone name and its id, shows a toast, and closes the
		// activity. Every item, handled or not, returns true.
		int id = item.getItemId();          

	    switch (id)
	    {      
	    	case R.id.ok:
			 
	    		// zonespin is assigned only in addItemsOnZoneSpinner; without a loaded zone
	    		// there is nothing to store.
	    		if (zonespin == null || zonespin.getSelectedItem() == null)
	    			break;
	    		zonechoice 		= zonespin.getSelectedItem().toString();
	    		Log.i("TEST", "zonechoice: " + zonechoice);

	    		storeZone(zonechoice);
	            
	    		Toast.makeText(this, String.format(getString(R.string.toast_stored), zonechoice), Toast.LENGTH_LONG).show();

	    		
	    		//finish main activity and go back to list
	    		finish();

	    		break;
	 	             
	        default:
	        	break;     
	    }               
	        if (mDrawerToggle.onOptionsItemSelected(item)){  
	        }      
	        return true;  
	}

	@Override
	public void onClick(View v) 
	{
	    
		// Saves the holiday checkbox state right away as "holiday" or "none", the values onCreate
		// reads back.
		if (v.getId()== R.id.checkHoliday)
		{
			
			if(holidaycheck.isChecked())
			{
		        SharedPreferences settings 			= getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		        SharedPreferences.Editor editor  	= settings.edit();
		        editor.putString("holiday","holiday");
		        editor.commit();		        

		        Log.i("TEST", "adjusted to be holiday"); 
			}
			else
			{
		        
		        SharedPreferences settings 			= getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		        SharedPreferences.Editor editor  	= settings.edit();
		        editor.putString("holiday","none");
		        editor.commit();		        

		        Log.i("TEST", "adjusted NOT to be holiday"); 
			}
		}
	}
	
	public void storeZone(String zonechoice)
	{
		
		
		// The id is resolved from the last loaded zone text, so this returns "false" when the name
		// is not found there, and that value is then stored.
		String zoneid = getZoneIdForZoneName(zonechoice);

		Log.i("TEST", "storing zoneid in preferences as: " + zoneid);
		Log.i("TEST", "storing zonename in preferences as: " + zonechoice);

		
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("zoneid",zoneid);
        editor.putString("zonename",zonechoice);

        // Commit the edits!
        editor.commit();

		
	}
	
	/**
	 * Resolves a zone name against the last result passed to addItemsOnZoneSpinner. For JSON, the
	 * first entry whose zone_name equals the name supplies its id. For the plain format, the
	 * name must match exactly and the id before it is returned. Example: "3,Hall::7,Lab" with
	 * "Lab" gives "7". Returns "false" when nothing matches.
	 */
	public String getZoneIdForZoneName(String zonename)
	{
		String result = "false";
		
		Log.i("TEST", "checking id for zone: " + zonename);

		try 
		{
			//check if result is JSON
			if (isJSONValid(globresult))
			{
				JSONObject jsonObj 		= new JSONObject(globresult);
				Log.i("TEST", "checking global result:" + globresult.toString());
				JSONArray jArray 		= jsonObj.getJSONArray("zones");

				// Only the first matching entry is used. An empty object in the array stops the
				// scan and leaves the result as "false".
				for (int i=0; i < jArray.length(); i++)
				{
					JSONObject innerobject = jArray.getJSONObject(i);
					
					if(innerobject.length()==0)
					{
						Log.i("TEST", "No Records found");
						break;
					}
					else
					{
						
						Log.i("TEST", "Checking zone_name from db and prefs are eqal:" + zonename +"PREF," + innerobject.getString("zone_name")+"DB");

						// The name must match exactly, so "Lab" does not match "Lab 2".
						if (innerobject.getString("zone_name").contentEquals(zonename))
							result = innerobject.getString("id");
						else
							continue;
						
						break;
					}

				}
				
				
			}
			else //result is a "::" and "," separated string of zone ids and names
			{
				// Relies on res_arr from the last spinner load. In each entry, even indexes are
				// ids and odd indexes are names, so the id of a matching name is the element just
				// before it.
				for (int j = 0; j<res_arr.length; j++)
				{
					zone_arr = res_arr[j].split(",\\s*");

					for(int k = 0; k < zone_arr.length;k++)
					{
						Log.i("TEST", "String to check: "+ zone_arr[k]);
						if(!(k%2==1))
						{
							Log.i("TEST", "got zone_id: "+ zone_arr[k]);
						}
						else
						{
							Log.i("TEST", "got zone_name: "+ zone_arr[k]);
							if(zone_arr[k].contentEquals(zonename))
							{
								Log.i("TEST", "zone matches");
								return zone_arr[k-1];
							}
						}
					}
				}
			}
			
			
		} 
		catch (JSONException e) 
		{
			Log.i("TEST", "JSONException: "+ e.getMessage().toString());
			return "false";
		}	
		
		return result;

	}


	
	/**
	 * Fills the spinner from either a JSON object with a "zones" array of id/zone_name entries, or
	 * plain "id,name::id,name" text. For example, "3,Hall::7,Lab" with a saved zoneid of "7" lists
	 * Hall and Lab and preselects Lab at position 1. In JSON mode the first zone is always
	 * preselected and the saved id is ignored. The raw text is kept in globresult and res_arr for
	 * getZoneIdForZoneName.
	 */
	public void addItemsOnZoneSpinner(String result)
	{
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String selectedZoneIdAsString = settings.getString("zoneid", null);
        String selString = null;

		globresult = result;
		Log.i("TEST", "Stored in globresult: "+ globresult.toString());
	    try 
	    {
		
	        zonespin = (Spinner) findViewById(R.id.zonespinner);
			List<String> list = new ArrayList<String>();
			
			// The split runs even for JSON input; in that case res_arr is not used for listing.
			res_arr = result.split("::\\s*");// split on "::" followed by optional whitespace
			
			Log.i("TEST", "result of split: "+ res_arr[0]);
		
			//check if result is JSON
			if (isJSONValid(result))
			{
				JSONObject jsonObj 		= new JSONObject(result);
				JSONArray jArray 		= jsonObj.getJSONArray("zones");
				Log.i("TEST", "result of wscall: "+ jArray.toString());

				
				for (int i=0; i < jArray.length(); i++)
				{
					JSONObject innerobject = jArray.getJSONObject(i);
					
					if(innerobject.length()==0)
					{
						Log.i("TEST", "No Records found");
						break;
					}
					else
					{
					
						if(i==0)
							selString = innerobject.getString("zone_name");
						list.add(innerobject.getString("zone_name"));

					}

				}
				
				
			}
			else //result is a "::" and "," separated string of zone ids and names
			{
				int selectedZoneIdSet = 0;
				for (int j = 0; j<res_arr.length; j++)
				{
					// The pairing assumes each entry holds exactly one id and one name. The
					// pattern also strips spaces after commas, so "3, Hall" yields "Hall".
					zone_arr = res_arr[j].split(",\\s*");

					for(int k = 0; k < zone_arr.length;k++)
					{
						Log.i("TEST", "String to check: "+ zone_arr[k]);
						if(!(k%2==1))
						{
							selectedZoneIdSet = 0;
							Log.i("TEST", "got zone_id: "+ zone_arr[k]);
							if(selectedZoneIdAsString != null)
							{
								
								//find index that match
								if(selectedZoneIdAsString.equals(zone_arr[k]))
								{
									selString = zone_arr[k+1];
									Log.i("TEST", "got selection from Preferences as:" + selString);
								}
								
							}
								
						}
						else
						{
							Log.i("TEST", "adding zone_name: "+ zone_arr[k]);
							list.add(zone_arr[k]); 
						}
						
					}
				}
			}
		
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
				
			dataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
	 
	    	int spinerLocation = 0;
	    	
			if(selString != null)
			{
				Log.i("TEST", "setting selected zone to " + selString);
				// getPosition returns -1 when the name is not in the list, and the check below
				// then skips the selection.
				spinerLocation = dataAdapter.getPosition(selString);

				Log.i("TEST", "item is at position: " + spinerLocation);
				

				zonespin.setSelection(dataAdapter.getPosition(selString));
			}
	    
			// The adapter is attached only after the selection call above. The selection is
			// applied again once the list is in place.
			zonespin.setAdapter(dataAdapter);
			
			if (spinerLocation >= 0)
				zonespin.setSelection(spinerLocation);
			

	    }
	    catch (Exception e)
	    {
	    	Log.i("TEST", "Exception adding Items to list");
	    	Log.i("TEST", e.getMessage());
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	  	Log.i("TEST", "got back from activity");
	  	
	    // Any returning screen closes the drawer; zones are reloaded only after the preferences
	    // screen.
	    mDrawerLayout.closeDrawers();
	    
	    if (requestCode == ACCESS_FLAG) 
	    {
	    	Log.i("TEST", "now spinner has to be actualized with zones");
	    	
	    	SharedPreferences settings 		= getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        access_val 						= settings.getString("accessselect", "default");

	        if ( access_val.contains("local") || access_val.contains("default")  )
	        {
	        	Log.i("TEST","Webservices will not be called..local access only");
	        	holidaycheck.setVisibility(View.INVISIBLE);
	    		new CallZoneWebservice(this).execute("local");
	        }
	        else
	        {
	        	Log.i("TEST","Webservices will be called..web access only");
	        	holidaycheck.setVisibility(View.INVISIBLE);
	            // Shows a single placeholder zone at once, until the asynchronous web load
	            // replaces it in onPostExecute.
	            addItemsOnZoneSpinner("1,Default");
	        	new CallZoneWebservice(this).execute("web");
	        }
	        
	    }
	}
	
	/**
	 * Loads the zone text off the UI thread, then calls addItemsOnZoneSpinner on the UI thread.
	 * The parameter "web" calls the REST zone service; any other value reads the offline zone
	 * database.
	 */
	private class CallZoneWebservice extends AsyncTask<String, Void, String>
	{
		private Context context;

		public CallZoneWebservice(Context context)
		{
			this.context 			= context;
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String s;
			try
			{
				if (params[0].toString().contentEquals("web"))
				{
					Log.i("TEST","Call with param: " + params[0].toString());
					String android_id		 = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);  
						
					GetZonesRestCall wszones = new GetZonesRestCall();
					s 				= wszones.wscall(android_id);
					Log.i("TEST","result of webservicecall: " + s );
				}
				else
				{
					
					// The database is opened only for the read and closed before the result is
					// processed.
					ozdatasource 	= new OfflineZonesDataSource(context);
				    
				    
			 	    ozdatasource.open();
					List<OfflineZonesData> values = ozdatasource.getAllOfflineZoneData();

			 	    ozdatasource.close();
			 	    
					if (values.isEmpty())
					{
						Log.i("TEST", "NO DATA available");

						// a Toast has to be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								Toast.makeText(context, String.format(context.getString(R.string.toast_stored),context.getString(R.string.toast_import_exception)), Toast.LENGTH_LONG).show();
							}
						});
	 	    		    // With no offline zones, a single placeholder entry with id 0 is shown, in
	 	    		    // the plain format.
	 	    		    db_values = "0,NO ZONES AVAILABLE: IMPORT ZONES";	
	 	    	
					}
					else
					{
						// Builds the same plain format that addItemsOnZoneSpinner parses. For
						// example, zones 3 Hall and 7 Lab give "3,Hall::7,Lab".
						for (int i = 0; i < values.size();i++)
						{
							Log.i("TEST", "adding zone to spinner: " + values.get(i).getOfflineZone_id());
							if (i==0)
								db_values = values.get(i).getOfflineZone_id()+","+values.get(i).getOfflineZone_name().toString();
							else
								db_values = db_values + "::"+values.get(i).getOfflineZone_id()+","+values.get(i).getOfflineZone_name().toString();
							
						}	
					}

					
					
					
					s = db_values;
					
					
				}
			
			} 
			catch (Exception e) 
			{
				Log.i("TEST","Exception in CallHandsetWebservice");
				// Any failure yields "false", which onPostExecute turns into a single fallback
				// zone.
				webserviceresult = "false";
				return webserviceresult;
			}
			
			return s;  
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				                           
                    Log.i("TEST","EMAC POST EXECUTE");
                
					// Any result containing "false" anywhere, including a reply with that text
					// inside a zone name, shows the fallback entry instead of the zones.
					if (result.contains("false"))
					{
						Log.i("TEST","EMACCFAULT");
						addItemsOnZoneSpinner("1,KEINE ZONE VERFüGBAR");
					}
					else
					{
						Log.i("TEST","EMACSUCCESS: " + result );
						addItemsOnZoneSpinner(result);
					}
			}
			catch (Exception e) 
			{
				Log.i("TEST","Error in post exectue " + e.getMessage());
			}  
		}
	}	
	
	public static Context getContextOfApplication(){     
	//call this to retrieve the application context from any place
	     return maincontext; 
	     
	 }
	
	/** The REST server's base URL from the saved preferences, as the REST calls use it. */
	public static String getServerUrl(){
		SharedPreferences settings = maincontext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return "https://" + settings.getString("hostname", "elockmobile.com") + ":" + settings.getString("port", "8443");
	}
	
	@Override
	protected void onDestroy()
	{
		// releases the screen wake lock acquired in onCreate
		if (wl != null && wl.isHeld())
			wl.release();
		super.onDestroy();
	}
	
	@Override  
	protected void onPostCreate(Bundle savedInstanceState) 
	{       
		super.onPostCreate(savedInstanceState);       // Sync the toggle state after onRestoreInstanceState has occurred.    
		mDrawerToggle.syncState();  
	}   

	@Override  
	    public void onConfigurationChanged(Configuration newConfig) 
	{      
	    super.onConfigurationChanged(newConfig); 
		mDrawerToggle.onConfigurationChanged(newConfig);  

	}
	
	/**
	 * Accepts text that parses as either a JSON object or a JSON array. Only a failure of both
	 * returns false, and the zone code then treats the text as the plain format.
	 */
	public boolean isJSONValid(String test) 
	{
	    try 
	    {
	        new JSONObject(test);
	    } 
	    catch (JSONException ex)
	    {
	        try 
	        {
	            new JSONArray(test);
	        } 
	            catch (JSONException ex2) 
	        {
	            return false;
	        }
	    }
	    return true;
	}

}
