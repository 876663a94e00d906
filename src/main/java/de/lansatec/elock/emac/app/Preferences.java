/*
 * Settings screen for choosing local or web access, entering the server host and port, and
 * starting background jobs that import zones and tags into the local database or upload stored
 * access logs. The choices live in the private SharedPreferences file named by PREFS_NAME:
 * accessselect is written as soon as a radio button is clicked, while host and port are saved only
 * by the login button, which also hands them back to the caller as result extras and closes the
 * screen. Every import or export runs in a CallImportService task, whose onPostExecute closes the
 * progress dialog and shows the resulting text as a toast.
 */
package de.lansatec.elock.emac.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Preferences extends ActionBarActivity implements View.OnClickListener
{

  /**
   * Name of the preferences file read and written here under the keys hostname, port and
   * accessselect.
   */
  public static final String PREFS_NAME = "EMACPrefsFile";	
  Button login;
  Button cancel;  
  Button importButton;
  Button importButtonZ;
  EditText hostname;
  EditText port;
  RadioButton localonly;
  RadioButton webonly;
  RadioButton selectbutton;
  RadioGroup weblocalgroup;
  
  
  /**
   * Each of these is created fresh inside CallImportService when a job needs it, and opened and
   * closed there.
   */
  private OfflineTagDataDataSource otdatasource;
  private OfflineZonesDataSource datasource;
  private OfflineAccessLogDataDataSource oaldatasource;
  
  String hostname_val = null;
  String port_val = null;
  String access_val = null;
  String db_values;
  String[] zone_arr = null;
  String[] tempzone_arr = null;
  
  String timezone_id = null;
  String timezone_name = null;
  String daytype = null;
  String time_from1 = null;
  String time_to1 = null;
  String time_from2 = null;
  String time_to2 = null;
  String time_from3 = null;
  String time_to3 = null;
  String roomzone_id = null;
  String roomzone_name = null;
  String u_id = null;
  String block_reason = null;
  String group = null;
  String person = null;
  String person_id = null;
  
  /**
   * Loop index for the access-log export, kept on the activity and reset to 0 before each export.
   */
  int x = 0;

  /**
   * Shown right after a task is started and dismissed in that task's onPostExecute.
   */
  private ProgressDialog progressDialog;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	// Lifts StrictMode checks for the main thread, so disk or network work done there is neither
	// flagged nor stopped.
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	StrictMode.setThreadPolicy(policy);
	setContentView(R.layout.preferences);    
    
	login = (Button) findViewById(R.id.login);
    login.setOnClickListener(this);
    
    cancel = (Button) findViewById(R.id.cancel);
    cancel.setOnClickListener(this);
    
    importButton = (Button)findViewById(R.id.importButton);
    importButton.setOnClickListener(this);
    
    importButtonZ = (Button)findViewById(R.id.importButtonZ);
    importButtonZ.setOnClickListener(this);
    
    hostname = (EditText) findViewById(R.id.firstname);
    port = (EditText) findViewById(R.id.lastname);
    
    localonly = (RadioButton)findViewById(R.id.localButton);
    localonly.setOnClickListener(this);
    
    webonly = (RadioButton)findViewById(R.id.webButton);
    webonly.setOnClickListener(this);
    
	final ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);
    
    // Missing keys fall back to defaults; an absent accessselect reads as "default", which the
    // check below treats like local.
    SharedPreferences settings = Preferences.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    hostname_val = settings.getString("hostname","elockmobile.com");
    port_val = settings.getString("port","8443");
    access_val = settings.getString("accessselect", "default");
    
    // Local or unset mode disables the host and port fields; any other stored value, such as
    // "web", enables them.
    if(access_val.contains("local")||access_val.contains("default")){
    	Log.i("TEST", "no access selected. default to true");
    	
    	localonly.setChecked(true);
    	webonly.setChecked(false);
    	hostname.setEnabled(false);
        port.setEnabled(false);
    
    } else{
    	webonly.setChecked(true);
    	localonly.setChecked(false);
    	
    	hostname.setEnabled(true);
        port.setEnabled(true);
    	
    }
    
    //Fill values with preferences    
    
    if(hostname_val.contentEquals("default")){
    	Log.i("TEST", "No Preferences set");
    } else {
    	
    	// Runs unless the stored hostname is literally "default", so the fields are filled even in
    	// local mode, where they stay disabled.
    	hostname.setText(hostname_val);
    	port.setText(port_val);
 
    }
  }
  
  @Override
		public void onClick(View view)   
		{
			// The ifs below are separate rather than chained, but each compares a different view
			// id, so one click runs at most one branch.
			if (view.getId() == R.id.login)
			{
					
				Log.i("TEST","ENTER CLICKED");
				
				try {
					Log.i("TEST","Getting pref values");
					
					hostname_val = hostname.getText().toString();
					Log.i("TEST","got hostname value from textfield as: "+hostname_val);
					
					port_val = port.getText().toString();
					Log.i("TEST","got port value from textfield as: "+port_val);
					
					
					// getText().toString() gives an empty string rather than null for an empty
					// field, so empty input is refused as well.
					if(hostname_val==null || port_val==null || hostname_val.isEmpty() || port_val.isEmpty()){
						
						Log.i("TEST","no values given");
						CustomDialog cd = new CustomDialog();
						// The dialog leaves the screen open and the stored host and port
						// unchanged.
						cd.createCustomDialog(Preferences.this, "Please enter hostname and port or select local db", "Set Preferences unsuccessful");
						
					} else {
						
						Log.i("TEST","Replacing pref values");
					
						ElockEMACAppMainActivity.getContextOfApplication();
						
						SharedPreferences settings = Preferences.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						Log.i("TEST","Removing old pref values");
						editor.remove("hostname"); 
						editor.remove("port");      
						Log.i("TEST","Putting new pref values");
						editor.putString("hostname", hostname_val);
						editor.putString("port", port_val);
						// commit writes synchronously, so the new values are on disk before the
						// result is returned.
						editor.commit();
						
						// The starting activity receives the same host and port as the extras
						// hostname and port.
						Intent resultIntent = new Intent();
						resultIntent.putExtra("hostname", hostname_val);
						resultIntent.putExtra("port", port_val);  
						setResult(RESULT_OK, resultIntent);
						finish();
						finish();

					}
				} catch (Exception e) {
					// Any exception here is only logged, so the screen stays open.
					Log.i("TEST","Error in MAIN");
					e.printStackTrace();

				}															
				
						
		}
			
		// The choice is saved at once, so it holds even if the screen is then left through the
		// home button without a login click.
		if (view.getId() == R.id.localButton)
		{
			Log.i("TEST","local checked");
			webonly.setChecked(false);

    	    String text = "Please make sure that you imported tags and zones before checking local";

    	    Toast toast = Toast.makeText(getApplicationContext(), String.format(text), Toast.LENGTH_LONG);
    	    toast.show();
			
			SharedPreferences settings = Preferences.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("accessselect");       
			editor.putString("accessselect", "local");
			editor.commit();	
			
			hostname.setEnabled(false);
 	        port.setEnabled(false);
		}
		
		// Mirror of the local branch: stores "web" and enables the host and port fields.
		if (view.getId() == R.id.webButton)
		{
			Log.i("TEST","web checked");
			localonly.setChecked(false);
			ElockEMACAppMainActivity.getContextOfApplication();
			
			SharedPreferences settings = Preferences.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("accessselect");       
			editor.putString("accessselect", "web");
			editor.commit();	
			
			hostname.setEnabled(true);
	        port.setEnabled(true);

		}
		
		
		
		// Starts the access-log upload job; the dialog is assigned after execute, which still
		// precedes onPostExecute because that runs later on this same main thread.
		if (view.getId() == R.id.cancel)
		{
						
			try
			{
				CallImportService zonetask = new CallImportService(this);
				zonetask.execute("ExportAccessLogs");
				progressDialog = ProgressDialog.show(this, "Exporting Accesslogs", "Please Wait....", true);
			}
			catch(Exception e)
			{
				Log.i("TEST",e.getMessage());
			}
			
		}
		
		// importButton starts the zone import, and importButtonZ below starts the tag import.
		if (view.getId() == R.id.importButton)
		{
						
			try
			{
				CallImportService zonetask = new CallImportService(this);
				zonetask.execute("ZONES");
				progressDialog = ProgressDialog.show(this, "Importing Zones", "Please Wait....", true);
			}
			catch(Exception e)
			{
				Log.i("TEST",e.getMessage());
			}
			
		}
		
		if (view.getId() == R.id.importButtonZ)
		{
			try
			{
				CallImportService uidtask = new CallImportService(this);
				// Any parameter other than ZONES or ExportAccessLogs reaches the tag branch of
				// doInBackground, so "TAGS" selects it only by elimination.
				uidtask.execute("TAGS");
				progressDialog = ProgressDialog.show(this, "Importing Tags", "Please Wait....", true);
			}
			catch(Exception e)
			{
				Log.i("TEST",e.getMessage());
			}
						 
		}
		
		
	}
  
  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retval = true;
	    // The up arrow enabled in onCreate just closes the screen, without saving the host and
	    // port fields.
	    if (item.getItemId() == android.R.id.home) {
	        finish();
	    } else {
	        retval= super.onOptionsItemSelected(item);
	    }
	    return retval;
	}
  
 

  /**
   * Runs one import or export off the main thread, chosen by its first parameter, and returns a
   * status text for onPostExecute to show. Being an inner class, it writes the activity's
   * datasource fields and x, and uses the activity's getApplicationContext to read the device id.
   */
  private class CallImportService extends AsyncTask<String, Void, String>
  {
	  
	  private Context context;
	  
	  public CallImportService(Context context) {
	        this.context = context;
	    }

	  @Override
	  protected String doInBackground(String... params)
	  {
		  		  
		  // Every path below either assigns a message or returns, so this empty start value is
		  // never returned.
		  String status="";
		
		  try {
			Log.i("TEST","Call with param: "+params[0].toString());
			
			  
			  if(params[0].toString().contentEquals("ZONES")){
				  
				  
				  datasource = new OfflineZonesDataSource(context);
				  datasource.open();
				  
				  // The import deletes the old zones inside its transaction. If it fails, they stay.
				  String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
				  
				  // The import opens and commits its own transaction; here only an "Error" in its
				  // reply is mapped to a failure text and anything else to success.
				  String result = datasource.importOfflineZoneDataData(android_id);
				  datasource.close();
				  
				  
				  if(result.contentEquals("Webservice failed")){
					  
					  status = "false";
					  
				  } else if (result.contains("Error")){
									  				  
					  status = "Fehler beim Import der Zonen";
				  
				  } else{
					  
					  status = "Import der Zonen erfolgreich";
					  
				  }
				  
				
			  } else if (params[0].toString().contentEquals("ExportAccessLogs")){
								  
		      	// Export path: read every stored log, send them with the device id as one JSON
		      	// object, and delete them locally only after the server confirms.
		      	String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		      				  
				  oaldatasource = new OfflineAccessLogDataDataSource(context);
				  Log.i("TEST","opening datasource");
				  oaldatasource.open();
				  
				  Log.i("TEST","getting entries");
				  
				  // The datasource is closed right after reading and reopened only if the upload
				  // succeeds.
				  List<OfflineAccessLogDataData> values = oaldatasource.getAllOfflineAccessLogDataData();
				  
				  oaldatasource.close();
				  Log.i("TEST","Entrycount for access_logs: "+values.size());
				  
				  JSONArray inputAccessArray = new JSONArray();
				  
				 // With no logs nothing is sent, and the status says so.
				 if(!values.isEmpty()){					  
				  
						  x=0;
						  while (x<values.size()) {
							  
							  
							  JSONObject inputAccessObject = new  JSONObject();
							
							  // toString on each getter throws NullPointerException for a null
							  // field, which ends the export through the outer catch with status
							  // "false".
							  inputAccessObject.put("zone_id", values.get(x).getZone_id().toString());
							  inputAccessObject.put("access_tag", values.get(x).getAccess_tag().toString());
							  inputAccessObject.put("checktime", values.get(x).getChecktime().toString());
							  inputAccessObject.put("outcome", values.get(x).getOutcome().toString());				  				 				 
				  			  
				  			  inputAccessArray.put(x, inputAccessObject);				  			  				  			
				  			
				  			  Log.i("TEST","got values for export: "+x);
				          
				  			  x++;          	
							  
						  }
						  
						  // The request body has the form {"accesslogs":[{zone_id, access_tag,
						  // checktime, outcome}, ...], "device":[{"android_id": id}]}, with the
						  // device as a one-element array.
						  JSONObject inputObject = new JSONObject();
						  JSONArray inputDeviceArray = new JSONArray();
						  JSONObject inputDeviceObject = new JSONObject();
						  
						  inputDeviceObject.put("android_id", android_id);
						 
						  inputDeviceArray.put(0, inputDeviceObject);
						  
						  inputObject.put("accesslogs",inputAccessArray);
						  inputObject.put("device",inputDeviceArray);				  

						  
						  ImportAccessLogsRestCall wsaccess = new ImportAccessLogsRestCall();	
								
						  String webserviceresult = wsaccess.wscall(inputObject); //gets the result from the call of the REST class		
						  Log.i("TEST","webserviceresult: " + webserviceresult);
									
						  // A reply that is not a JSON object, or lacks errorcode, throws here,
						  // leaving the logs in place and the status "false".
						  JSONObject resultobject = new JSONObject(webserviceresult);		    
						  
						   // The local access logs are removed only when the server's errorcode
						   // is "0". Otherwise they stay for the next export.
						   boolean uploaded = resultobject.getString("errorcode").equals("0");
						   if(uploaded){
							   oaldatasource.open();
							   oaldatasource.deleteOfflineAccessLogDataData();
							   oaldatasource.close();
						   }
									
						   
						   // For example, a reply {"errorcode":"0"} gives "Upload erfolgreich:
						   // {"errorcode":"0"}", and the local logs are gone by then.
						   return (uploaded ? "Upload erfolgreich: " : "Upload nicht erfolgreich: ") + resultobject.toString();
				  
				  
				 } else {
					 
					 Log.i("TEST","NO DATA available");
					 status = "Keine Daten f\u00fcr den Upload verf\u00fcgbar";					 
					
				 }
				 				  
				 				  				  
			  } else {
				  
				  // Tag path, taken for every parameter that is neither ZONES nor
				  // ExportAccessLogs.
				  otdatasource = new OfflineTagDataDataSource(context);
				  otdatasource.open();
				  
				  // The import removes the existing tags inside its transaction, so a failed fetch
				  // leaves them.
				  String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
							  
				  String result = otdatasource.importOfflineTagDataData(android_id);
				  otdatasource.close();
				  
				  
				  // importOfflineTagDataData returns "Error occured" on any failure and "done" on
				  // success.
				  if(result.contains("Error")){
					  
					  status = "Import der AccessTags nicht erfolgreich";
					  
				  } else{
					  
					  status = "Import der AccessTags erfolgreich";
					  
				  }
				  				  
			  }
						
			} catch (Exception e) {
				Log.i("TEST","Exception in Import: " + e.getMessage());
				e.printStackTrace();
				
				// Set by any exception from any branch, and shown as is by onPostExecute.
				status = "false";
				
			}
		  
		return status;		
		  		  
	  }
	  
	  @Override
	  protected void onPostExecute(String result)
	  {
		 try  
		 {
			 
			Log.i("TEST","EMAC POST EXECUTE");
			
			// Every branch dismisses the dialog and toasts the result; "false" matches the failure
			// status and any text containing that word, and "errormessage" matches a result that
			// contains that key, such as an echoed server reply.
			if(result.contains("false")){
				  
				    //Error occured
				    progressDialog.dismiss();

		    	    Toast toast = Toast.makeText(context, String.format(result), Toast.LENGTH_LONG);
		    	    toast.show();

					
					Log.i("TEST","EMACCFAULT");
					
				} else if(result.contains("errormessage")) {
					
					progressDialog.dismiss();
		    	    Toast toast = Toast.makeText(context, result, Toast.LENGTH_LONG);
		    	    toast.show();
				
				} else {

					
					Log.i("TEST","EMACSUCCESS: "+result);						  
					progressDialog.dismiss();
		    	    Toast toast = Toast.makeText(context, result, Toast.LENGTH_LONG);
		    	    toast.show();
					
				}
			
			
		  } catch (Exception e){
			  
			  Log.i("TEST","Error in post exectue "+e.getMessage());
			  // The dialog is dismissed here too, so a failure while showing the toast does not
			  // leave it on screen.
			  progressDialog.dismiss();
			  
	    	    Toast toast = Toast.makeText(context, "EXCEPTION", Toast.LENGTH_LONG);
	    	    toast.show();
			  
			  e.printStackTrace();
		}
		  
	  }
	  

  } 
}
