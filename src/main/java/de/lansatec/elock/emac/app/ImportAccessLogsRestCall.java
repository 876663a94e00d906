/*
 * Uploads a caller-built JSON object of access logs to the server's import endpoint and returns
 * the response body. It adds product_id "1" to the object, sends it with basic authentication and
 * JSON headers, and turns any failure into text starting with "false ".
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

public class ImportAccessLogsRestCall {
	
	/**
	 * The caller's object is changed in place: product_id is added to it before sending.
	 */
	public String wscall(JSONObject inputObject){
		DefaultHttpClient httpclient;
		String result;
		
		try {
			  httpclient = new DefaultHttpClient();
	          Log.i("TEST", "inside webservice call from app");
	          HttpPost postMethod = new HttpPost(ElockEMACAppMainActivity.getServerUrl() + "/ElockEMAC2RestServer/services/importaccesslogs/importAccessLogs");
	           
	          Header auth = BasicScheme.authenticate(
	        		  new UsernamePasswordCredentials("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER"), "UTF-8", false);
	          postMethod.addHeader(auth);
	  		
	          // put replaces any product_id already present.
	          inputObject.put("product_id", "1");
	          
	          // The body is the full JSON text, including the added product_id.
	          StringEntity se = new StringEntity(inputObject.toString());
	  		
	          postMethod.setEntity(se);
	          postMethod.setHeader("Accept", "application/json");
	          postMethod.setHeader("Content-type", "application/json"); 
	          
	          ResponseHandler responseHandler = new BasicResponseHandler();
	          
	          // Non-2xx statuses throw here and are reported through the catch.
	          result = (String) httpclient.execute(postMethod, responseHandler);
	       
	        } catch (Exception e) {
	        	
	           Log.i("TEST", "Exception occurred: " + e.getMessage());
	           // The result never carries the HTTP status code, only the exception message.
	           result = "false "+ e.getMessage();
	        } 
	    return result;
	}
}
