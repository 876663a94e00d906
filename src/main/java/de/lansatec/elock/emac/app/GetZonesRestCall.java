/*
 * Requests the zone list for a device from the server and returns the response body as a string.
 * The call sends a JSON object with the Android id and product id "1", with basic authentication
 * and JSON accept and content-type headers. Any exception, including a non-2xx status, comes back
 * as "false " plus the exception message.
 */
package de.lansatec.elock.emac.app;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class GetZonesRestCall {
	
	/**
	 * Blocks until the HTTP exchange finishes, and creates a new client on every call.
	 */
	public String wscall(String android_id){
		JSONObject jsonObject;
		DefaultHttpClient httpclient;
		String result;
		
		try {
	          httpclient = new DefaultHttpClient();
	          Log.i("TEST", "inside webservice call from app");
	          // The address is the configured server base URL from the main activity plus a fixed
	          // path, so a base URL with a trailing slash yields a double slash.
	          HttpPost postMethod = new HttpPost(ElockEMACAppMainActivity.getServerUrl() + "/ElockEMAC2RestServer/services/getzones/getZone");
	           
	          // The false argument marks this as a target-server header, not a proxy header.
	          Header auth = BasicScheme.authenticate(
	        		  new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER"), "UTF-8", false);
	          postMethod.addHeader(auth);
	          
	          jsonObject = new JSONObject();
	          jsonObject.put("android_id", android_id);
	          jsonObject.put("product_id", "1");
	          
	          StringEntity se = new StringEntity( jsonObject.toString());
	          
	          postMethod.setEntity(se);
	          postMethod.setHeader("Accept", "application/json");
	          postMethod.setHeader("Content-type", "application/json");
	          
	          // Turns any status of 300 or above into an exception, so the method never returns an
	          // error page's body.
	          ResponseHandler responseHandler = new BasicResponseHandler();
	          
	          result = (String) httpclient.execute(postMethod, responseHandler);
	       
	        } catch (Exception e) {
	        	
	           Log.i("TEST", "Exception occurred: " + e.getMessage());
	           // Callers can tell failure from success only by this "false " prefix.
	           result = "false "+ e.getMessage();
	        }
	    return result;
	}
}
