/*
 * Handles an NFC tag scan against the zone chosen in shared preferences. onCreate turns the tag id
 * into a decimal string in access_tag, then starts CallHandsetWebservice with "local" or "web".
 * The background task asks CheckAccessRightRestCall, or looks the id up in the offline tag
 * database and logs the attempt, and returns "false" or a "true,..." record. onPostExecute hands
 * that string to displayOutcome, which parses it, fills placeholders and starts ResultViewActivity
 * with the verdict. zone and access_tag are shared fields that must be set before the task runs,
 * which the order of calls in onCreate ensures.
 */
package de.lansatec.elock.emac.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanTagActivity extends Activity implements android.view.View.OnClickListener {
	
	/**
	 * Decimal uid of the scanned tag, written by resolveIntentWeb or resolveIntentLocal and read
	 * by the background task and displayOutcome; it stays null when the intent is not an NFC
	 * discovery.
	 */
	String access_tag;
    String webserviceresult;
    int i;
    String person = null;
    Context con = null;
    IntentFilter[] mFilters;
    String[][] mTechLists;
    String db_values;
    private TimeZonesDataSource tdatasource;
    private OfflineTagDataDataSource otdatasource;
    /**
     * Zone id from the "zoneid" preference; an empty string means no zone was selected.
     */
    String zone;
    int x;
    String roomzone_id;
    String timezone_id;
    int correctedDay;
    String daytype;
    String holiday;
	/**
	 * Preference file holding zoneid, zonename and accessselect.
	 */
	private static final String PREFS_NAME = "EMACPrefsFile";
	/**
	 * Index 0–15 gives the lowercase hex digit used by getHexString.
	 */
	static final byte[] HEX_CHAR_TABLE = {
	        (byte)'0', (byte)'1', (byte)'2', (byte)'3',
	        (byte)'4', (byte)'5', (byte)'6', (byte)'7',
	        (byte)'8', (byte)'9', (byte)'a', (byte)'b',
	        (byte)'c', (byte)'d', (byte)'e', (byte)'f'
	    };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_alarm);
		try{
       
       //Capture button clicks
       Button endButton = (Button)findViewById(R.id.endButton);
	   try {
	   	
	   endButton.setOnClickListener(this);
	   
	   } catch (Exception e) {
				Log.i("TEST", "Exception in main activity");
	   			e.printStackTrace();

	   }
	   
		// Filter for TECH_DISCOVERED dispatches of MifareClassic tags
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { ndef, };
		// MIFARE CLASSIC
		mTechLists = new String[][] { new String[] { MifareClassic.class
				.getName() } };
		
		con = this;
		
		// Intent that started this activity
		Intent intent = getIntent();
		
   	 SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
  		zone = settings.getString("zoneid", "");
  		
  		// Without a zone, only a prompt is shown and no lookup runs; the activity stays open until
  		// endButton is pressed.
  		if ("".equals(zone)){
  			
     	    ((TextView) findViewById(R.id.textView1)).setText("Es wurde keine Zone für den Scan ausgewählt. Bitte Applikation EMAC starten und Zone auswählen");
  			
  		} else {
  				Log.i("TEST","Checking Data for zone: "+zone);
  		   	 	String access_val = settings.getString("accessselect","default");
  			
  		   	 	// A missing "accessselect" reads as "default" and takes the offline path; any
  		   	 	// value containing neither "local" nor "default" uses the web service.
  		   	 	// resolveIntent runs first because the task reads access_tag.
  		   	 	if((access_val.contains("local")) || (access_val.contains("default"))){
  		   	 		Log.i("TEST", "just checking locally");
  		   	 		resolveIntentLocal(intent);
  		   	 		CallHandsetWebservice task = new CallHandsetWebservice(this);
  					task.execute("local");
  		   	 		
  		   	 	} else {
  		   	 		Log.i("TEST", "checking webdb");
  		   	 		resolveIntentWeb(intent);
  		   	 		CallHandsetWebservice task = new CallHandsetWebservice(this);
  					task.execute("web");
  		   	 	}
  		   	 	Thread.sleep(100);
  				// The activity finishes right after starting the task; the task is an inner class
  				// holding this instance, so its onPostExecute still calls displayOutcome and
  				// finish on it.
  				finish();
  				
  		}
    
		} catch (Exception e) {
			Log.i("TEST", "Exception in ScanTagActivity");
   			e.printStackTrace();
   			super.finish();
    		}
   		
       
	}

	public void onClick(View v) {
        try{
	    //Respond to button clicks
	    switch (v.getId()) {
	        case R.id.endButton:
	            super.finish();
	        	break;
	 
	    }
	    
        } catch (Exception e) {
			Log.i("TEST", "Exception in OnClick of main activity");
   			e.printStackTrace();

    		}
	    
	}

	/**
	 * Reads the uid of a scanned NFC tag into access_tag as a decimal string.
	 * @param intent the intent carrying the tag
	 */
	void resolveIntentWeb(Intent intent) {

		String action = intent.getAction();

		// Only the three NFC discovery actions are handled; any other action leaves access_tag
		// unchanged.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

			// Get TAG information
			String uid = null;
			String buid = null;
			Tag tag = (Tag) intent
					.getParcelableExtra(NfcAdapter.EXTRA_TAG );
			MifareClassic.get(tag);

			Log.i("TEST", "DISCOVERED TAG/TECH/NDEF");

			/*
			 * Read the tag uid and convert it to a decimal string
			 */
			buid = bin2hex(tag.getId());

			try {
				Log.i("TEST","hex as string: "+buid);
				String rhuid = reverseHexString(buid);
				Log.i("TEST","hex as reverse string"+rhuid);
				
			    // The uppercase hex from bin2hex is read in base 16, e.g. bytes {0x01, 0x02} give
			    // "0102" and the uid "258"; the reversed string is only logged. If parsing throws,
			    // uid stays null and access_tag becomes null.
			    BigInteger bigInt = new BigInteger(buid, 16);
			    uid = bigInt.toString();
			    Log.i("TEST","hex to BigInt: "+uid);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("TEST", "UID: " + uid);
			access_tag = uid;
			
			
		}
		else {
			Log.i("TEST", "DISCOVERED SOMETHING ELSE");
		}
		
	}
	/**
	 * Takes the same steps as resolveIntentWeb, storing the decimal uid in access_tag for the
	 * offline lookup.
	 */
	void resolveIntentLocal(Intent intent) {

		String action = intent.getAction();

		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

			// Get TAG information
			String uid = null;
			String buid = null;
			Tag tag = (Tag) intent
					.getParcelableExtra(NfcAdapter.EXTRA_TAG );
			MifareClassic.get(tag);

			Log.i("TEST", "DISCOVERED TAG/TECH/NDEF");

			/*
			 * Read the tag uid and convert it to a decimal string
			 */
			buid = bin2hex(tag.getId());

			try {
				Log.i("TEST","hex as string: "+buid);
				String rhuid = reverseHexString(buid);
				Log.i("TEST","hex as reverse string"+rhuid);
				
			    BigInteger bigInt = new BigInteger(buid, 16);
			    uid = bigInt.toString();
			    Log.i("TEST","hex to BigInt: "+uid);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("TEST", "UID: " + uid);
			access_tag = uid;
			
			
		}
		else {
			Log.i("TEST", "DISCOVERED SOMETHING ELSE");
		}
		
	}

	
	/**
	 * Any result containing "true" counts as granted and shows person details; anything else shows
	 * the denied screen with access_tag.
	 */
	public void displayOutcome(String rs) {
		String result = rs;
	    String zoneid = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("zoneid", null);
	    String zonename = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("zonename", null);
		String user_name = null;
		String user_lastname = null;
		String tag_number = null;
		String birthday = null;
		String remarks = null;
		
		if(result.contains("true")) {
			Log.i("TEST", result);
			
			
		   try{
			   // A JSON object supplies named fields; otherwise the comma record from
			   // doInBackground is used, where part 0 is "true" and part 1 the zone id, so the
			   // fields start at index 2, e.g. "true,Z,N,L,T,B,R" gives name N and remarks R.
			   if(isJSONValid(result)) {
				    JSONObject jresult = new JSONObject(result);
				    
					user_name = jresult.getString("name");
				    user_lastname = jresult.getString("lastname");
			    	tag_number = jresult.getString("tag_number");
			    	birthday = jresult.getString("birthday");
			    	remarks = jresult.getString("remarks");	
			   } else {
				   String[] parts = result.split(",");
				   user_name = parts[2];
				   user_lastname = parts[3];
				   tag_number = parts[4];
				   birthday = parts[5];
				   remarks = parts[6];
			   }
		    	
		   } catch(Exception e) {
			   Log.i("TEST","parts missing");
			   
		   }
			
			Log.i("TEST", "viewOutcome invoked with message: " + result);
		
	    	// The notification sound is best effort; any error is swallowed so the result screen
	    	// still opens.
	    	try {
		        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		        r.play();	
		        
	    	} catch (Exception e) {
	    		
	    		}

			Intent viewImageIntent = new Intent(this, ResultViewActivity.class);
			// The display time is given in milliseconds, 10 * 1000 = 10,000.
			viewImageIntent.putExtra(ResultViewActivity.EXTRA_DISPLAY_TIME, 10 * 1000);
			viewImageIntent.putExtra(ResultViewFragment.EXTRA_RESULT, true);

			boolean fmatch = false;
			boolean lmatch = false;
			
			if(user_name != null) {
			
				// matches() compares the whole string against a pattern; these literals contain no
				// special characters, so it acts as equality.
				if(user_name.matches("empty")) {
					user_name = "unbekannt";
					fmatch = true;	
					
				}
				if(user_lastname.matches("empty")) {
					user_lastname ="unbekannt";
					lmatch = true;
					
				}
				if(tag_number != null) {
					// "", "empty" and "null" all count as no tag number and show "unbekannt".
					if (tag_number.matches("") || tag_number.matches("empty") || tag_number.matches("null")) {
						tag_number = "unbekannt";
						Log.i("TEST", "no tag_number, setting to unbekannt");		
					} else {
						Log.i("TEST", "got tag_number: " + tag_number);
						
					}
				} else {
					Log.i("TEST", "no tag_number, setting to unbekannt");		

				   tag_number = "unbekannt";
					
				}
				
				if(birthday != null) {
					// Zero and 1900-01-01 dates, like empty or "null", count as no birthday.
					if(birthday.matches("0000-00-00") || birthday.matches("") || birthday.matches("empty") || birthday.matches("null") || birthday.matches("1900-01-01")) {
						
						birthday = "unbekannt";
						Log.i("TEST", "setting birthday to unbekannt");

					}
				} else {
					 Log.i("TEST", "setting birthday to unbekannt");
					 birthday = "unbekannt";	
				}
				
				if(remarks != null) {
					if(remarks.matches("") || remarks.matches("empty") || remarks.matches("null")) {
						remarks = "keine";
						Log.i("TEST", "setting remarks to keine");
					}
				} else {
					Log.i("TEST", "setting remarks to keine");
					remarks = "keine";
				}
				
				// When both names are "empty", "unbekannt" is shown once instead of as first and
				// last name.
				if((fmatch == true) && (lmatch == true)) {
					viewImageIntent
					.putExtra(
							ResultViewFragment.EXTRA_INFO,
							"- "
									+zonename
									+ "\n- "
									+ user_name
									+ "\n- "
									+ tag_number
									+ "\n- "
									+ birthday
									+ "\n- "+ remarks );
			 
				} else {
				viewImageIntent
				.putExtra(
						ResultViewFragment.EXTRA_INFO,
						"- "
								+zonename
								+ "\n- "
								+ user_name
								+ " "+user_lastname
								+ "\n- "
								+ tag_number
								+ "\n- "
								+ birthday
								+ "\n- "+ remarks );
				}
				
					
			} else if(person != null){
				
			viewImageIntent
			.putExtra(
					ResultViewFragment.EXTRA_INFO,
					"- "
							+zoneid
							+ "\n"
							+ person
							+ "\n- "
							+ tag_number
							+ "\n- "
							+ birthday
							+ "\n- "+ remarks );
				
			} else {
				
			viewImageIntent
			.putExtra(
					ResultViewFragment.EXTRA_INFO,
					"- "
							+zonename
							+ "\n- "
							+ tag_number
							+ "\n- "
							+ birthday
							+ "\n- "+ remarks );
			}
			startActivity(viewImageIntent);
  
			
		} else {
			
			// Denied path: the info text shows the uid so the scanned tag can still be identified.
			Intent viewImageIntent = new Intent(this, ResultViewActivity.class);
			viewImageIntent.putExtra(ResultViewActivity.EXTRA_DISPLAY_TIME, 10 * 1000);
			viewImageIntent.putExtra(ResultViewFragment.EXTRA_RESULT, false);
			if(person != null) {
				viewImageIntent.putExtra(
						ResultViewFragment.EXTRA_INFO,
						"- "
								+zoneid
								+ "\n"
								+ person
								+ "\n- "
								+ access_tag);
			} else {
			viewImageIntent
					.putExtra(ResultViewFragment.EXTRA_INFO,
							"NO DATA AVAILABLE OR NO PERMISSION FOR UID: "
									+ access_tag);
			}
			
			startActivity(viewImageIntent);

		}
		

	}

	/**
	 * Returns true if the text parses as a JSON object or array. An array passes here but then
	 * makes new JSONObject in displayOutcome throw, which falls to the comma-free catch path.
	 */
	public boolean isJSONValid(String test) {
	    try {
	        new JSONObject(test);
	    } catch (JSONException ex) {
	        // also accept a JSON array
	        try {
	            new JSONArray(test);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Converts the bytes to a lowercase hex string.
	 * @param raw bytes to convert
	 */
	public static String getHexString(byte[] raw)
	        throws UnsupportedEncodingException {
	    byte[] hex = new byte[2 * raw.length];
	    int index = 0;

	    for (byte b : raw) {
	        // Masking turns the signed byte into 0–255; e.g. 0xAB gives v = 171, high nibble 10 →
	        // 'a', low nibble 11 → 'b'.
	        int v = b & 0xFF;
	        hex[index++] = HEX_CHAR_TABLE[v >>> 4];
	        hex[index++] = HEX_CHAR_TABLE[v & 0xF];
	    }

	    return new String(hex, "ASCII");
	}
	
	/**
	 * Reverses byte order by taking two-character pairs from the end, e.g. "0A1B2C" → "2C1B0A".
	 * The input must have even length: with length 3, the second step calls substring(-1, 1) and
	 * throws. An empty string returns null.
	 */
	public static String reverseHexString(String huid) {
		
		String rhuid = null;
		int icount = huid.length();
		int i = icount;
		Log.i("TEST","length is: "+icount);
		while(i>0){
			if(i==icount){
				rhuid = huid.substring(i-2, i);
				i = i-2;
			} else {
				rhuid = rhuid + (huid.substring(i-2, i));
				i = i-2;
			}
			
		}
		Log.i("TEST","instring, outstring: "+huid+":"+rhuid);
	return rhuid;	
	}
	
	
	
	/**
	 * BigInteger(1, data) reads the bytes as an unsigned number, and the width of two digits per
	 * byte keeps leading zero bytes, e.g. {0x00, 0x1F} with "%04X" gives "001F".
	 */
	static String bin2hex(byte[] data) {
		return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data));
	}

	
	/**
	 * Current time as a Timestamp; its toString form is stored with each access log row.
	 */
	static final Timestamp getCurrentTimeStamp() {
		   java.util.Date today = new java.util.Date();
		   return new Timestamp(today.getTime());

		}


/**
 * ASYNCTASK from here on
 * this is what handles the call to the Webservice
 *
 */

private class CallHandsetWebservice extends AsyncTask<String, Void, String> {
	public CallHandsetWebservice(Context c){
   }
   @Override
   protected String doInBackground(String... params) {
   String rs = null;
	   try{
			   Log.i("TEST","Call with param: "+params[0].toString());

			   // A "web" parameter sends the device ANDROID_ID, zone and access_tag to the REST
			   // call and returns its reply unchanged.
			   if(params[0].toString().contains("web")) {
				   
				   CheckAccessRightRestCall wscall = new CheckAccessRightRestCall();

			   	   String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
			   	   
				   String params4webservice = "android_id: "+android_id + "ZONE: " + zone + "ACCESSTAG: " + access_tag;
				   Log.i("TEST","params for webservicecall: "+params4webservice);
				   rs = wscall.wscall(android_id, zone, access_tag);
				   Log.i("TEST","result of webservicecall: "+rs);
				   
				   
			   } else {
				   Log.i("TEST","Call with param: "+params[0].toString());
				   Log.i("TEST","doing local call to db with zone: "+zone+" and access_tag: "+access_tag);
		 	       	// create and open the offline tag DB
				   	otdatasource = new OfflineTagDataDataSource(con);
		 	    	otdatasource.open();
					
					// get the stored entries for the uid
				    List<OfflineTagDataData> values = otdatasource.getOfflineTagDataData(access_tag);
					//close database
					
					otdatasource.close();
					//create and open Log DB
					
				    OfflineAccessLogDataDataSource accesslogDataSource = new OfflineAccessLogDataDataSource(con);
		 	    	accesslogDataSource.open();
					
				    //check if there are values left e.g. got some data back
					
					if(values.isEmpty()) {
						// it is empty - no data for access
						Log.i("TEST","NO DATA available");
						accesslogDataSource.open();
						accesslogDataSource.insertOfflineAccessLogDataData(zone, access_tag, getCurrentTimeStamp().toString(), "false");
						accesslogDataSource.close();
						return "false";
						
					} else {
						
						//check the values for a matching zone
						 x = 0;
						 
						// do this for all entries of the result list
						while(x<values.size()){
							// check if the zone of the entry matches the scan zone
		   	 	                     roomzone_id = values.get(x).getZone_id().toString();
						            Log.i("TEST","checking roomzone_id:"+roomzone_id);
						            
	  					            String user_name = values.get(x).getUser_name();
							        String user_lastname = values.get(x).getUser_lastname();
							        String tag_number = values.get(x).getTag_number();
							        String birthday = values.get(x).getBirthday();
							        String remarks = values.get(x).getRemarks();
		   	 	                    
		   	 	                    // The first row whose zone id equals the scan zone wins; its
		   	 	                    // fields are joined with commas in the order displayOutcome
		   	 	                    // splits them, and a "true" log row is written.
		   	 	                    if(roomzone_id.contentEquals(zone)){
		   	 	                    	Log.i("TEST","entry is there");
		   	 	                    	rs = "true,"+roomzone_id+","+user_name+","+user_lastname+","+tag_number+","+birthday+","+remarks;
		   	 	                    	accesslogDataSource.open();
		   	 	                    	Log.i("TEST","inserting Offline Access Data Table");
		   	 	                    	accesslogDataSource.insertOfflineAccessLogDataData(zone, access_tag, getCurrentTimeStamp().toString(), "true");
		   	 	                    	Log.i("TEST","closing Offline Access Data Table");
		   	 	                    	accesslogDataSource.close();
		   	 	                	return rs;
		   	 	            		
		   	 	                    } else {
		   	 	                    	Log.i("TEST","not listed for roomzone:");
		   	 	                    }
							        x++;
						}
						accesslogDataSource.close();
						Log.i("TEST","zone or time do not match");
						// Rows exist, but none matches the zone, so the result is "false".
						rs = "false";
				

			   }
	   } 
			
			} catch (Exception e) {
		    	// Any exception in either path yields "false", which onPostExecute shows as
		    	// denied.
		    	Log.i("TEST","Exception in CallHandsetWebservice");
	    		Log.i("TEST","Exception: "+e.getMessage()); 
	   			e.printStackTrace();
	   			webserviceresult  = "false";
	   			rs = webserviceresult;
	    		}
	  
   return (rs);
   
   	  } 
   @Override
   protected void onPostExecute(String result) { 
   try {
	   Log.i("TEST","EMAC POST EXECUTE");
	   // Runs on the UI thread. Any result containing "false" shows the denied screen and a toast
	   // of the raw result. A null result throws in contains(), and the catch also shows the
	   // denied screen.
	   if (result.contains("false")) {
	   Log.i("TEST","EMACCFAULT");
	   displayOutcome("false");
	   Context context = getApplicationContext();
	   CharSequence text = result.toString();
	   int duration = Toast.LENGTH_SHORT;
	   Toast toast = Toast.makeText(context, text, duration);
	   toast.show();
   } else {
	   Log.i("TEST","EMACSUCCESS: "+result);
	   displayOutcome(result);
   }
   
	} catch (Exception e) {
			Log.i("TEST","Error in post exectue "+e.getMessage());
			displayOutcome("false");
		}
	   	// Finishes the activity after the result screen has been started, whichever branch ran.
	   	finish();
       
   }
}

}
