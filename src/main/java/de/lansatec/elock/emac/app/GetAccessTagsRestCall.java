/*
 * Posts the device's Android id to the server's access-tags endpoint and returns the raw response
 * body. The request sends a JSON body with the id and a fixed product id of "1", and authenticates
 * with a basic-auth header. Failures come back as text starting with "false " instead of an
 * exception, so callers must check the returned string.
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

public class GetAccessTagsRestCall {
	/**
	 * Runs synchronously and blocks the calling thread until the server answers or an exception
	 * ends the call.
	 */
	public String wscall(String android_id){
		JSONObject jsonObject;
		String result;
		DefaultHttpClient httpclient;
	    try {
	          httpclient = new DefaultHttpClient();
	          Log.i("TEST", "inside webservice call from app");
	          HttpPost postMethod = new HttpPost(ElockEMACAppMainActivity.getServerUrl() + "/ElockEMAC2RestServer/services/getaccesstags/getAccessTags");

	          // Builds a Basic Authorization header with the credentials encoded as UTF-8. False
	          // marks it as a server header, not a proxy header.
	          Header auth = BasicScheme.authenticate(
	        		  new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER"), "UTF-8", false);
	          postMethod.addHeader(auth);
	           
	          jsonObject = new JSONObject();
	          jsonObject.put("android_id", android_id);
	          jsonObject.put("product_id", "1");
	          // The body is the JSON text of an object with two keys, android_id and product_id.
	          StringEntity se = new StringEntity( jsonObject.toString());
	          
	          postMethod.setEntity(se);
	          postMethod.setHeader("Accept", "application/json");
	          postMethod.setHeader("Content-type", "application/json");
	          
	          // BasicResponseHandler returns the body only for statuses below 300. Other statuses
	          // throw, which lands in the catch below.
	          ResponseHandler responseHandler = new BasicResponseHandler();
	          
	          result = (String) httpclient.execute(postMethod, responseHandler);
	       
	        } catch (Exception e) {
	        	
	           Log.i("TEST", "Exception occurred: " + e.getMessage());
	           // A null exception message gives the text "false null".
	           result = "false "+ e.getMessage();
	        }
	    return result;
	}
}
