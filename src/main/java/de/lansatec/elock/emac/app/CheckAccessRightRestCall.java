/*
 * Sends one access-right check to the REST server and returns the server's reply as text. The
 * request is a JSON POST with basic authentication. It carries the device id, zone and access tag,
 * a fixed product id and the current time. The server address comes from
 * ElockEMACAppMainActivity.getServerUrl, which reads the main activity's stored context, so the
 * call only works once that activity has been created. Any failure is returned as a string
 * starting with "false " rather than thrown.
 */
package de.lansatec.elock.emac.app;

import android.util.Log;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CheckAccessRightRestCall
{
    public String wscall (String android_id, String zone, String accesstag)
    {
    	String responseBody = null;
    	
    	// The request runs on the calling thread, so callers on Android need to invoke it off the
    	// UI thread.
    	try 
    	{
    			
    		DefaultHttpClient httpclient	= new DefaultHttpClient();
    		Log.i("TEST", "inside webservice call from app");
    		
    		HttpPost httppost				= new HttpPost(ElockEMACAppMainActivity.getServerUrl() + "/ElockEMAC2RestServer/services/checkaccessright/checkAccessRight");
    		
    		Header authHeader				= BasicScheme.authenticate(new UsernamePasswordCredentials("<username>","<password>"), "UTF-8", false);
    		
    		httppost.addHeader(authHeader);
    		
    		JSONObject json					= new JSONObject();
    		json.put("android_id",   		android_id);
    		json.put("zone",    			zone);
    		json.put("accesstag",  			accesstag);
    		json.put("product_id",			"1");
    		// The Timestamp is not a JSON type, so it is written as its toString text, in the
    		// yyyy-mm-dd hh:mm:ss.fffffffff form.
    		json.put("checktime",			getCurrentTimeStamp());

    		
    		
    		StringEntity se 				= new StringEntity(json.toString());  
			httppost.setEntity(se); 
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body only for status codes below 300 and throws
			// otherwise, so HTTP errors also end in the catch below.
			responseBody = httpclient.execute(httppost, responseHandler );
    			
    		
    	} 
    	catch (Exception e)
    	{
    		Log.i("TEST", "Exception occurred: " + e.getMessage());
    		// Callers can detect failure by the leading "false", which is what the main activity's
    		// zone handling checks for.
    		responseBody = "false " + e.getMessage();
    	}
    		
    	
    	return responseBody;
    }
    
    static final Timestamp getCurrentTimeStamp() {
		 
		Date today = new Date();
		java.sql.Timestamp ts = new java.sql.Timestamp(today.getTime());
		return ts;
		
	}
    
    
    
}
