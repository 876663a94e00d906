/*
 * Shows up to four texts taken from the hosting activity's launch Intent: a head title, head info
 * and content title, each set and made visible only when its extra is present, plus a body read
 * either from a raw resource or from a plain string extra. The extras are read once in
 * onCreateView; setText and appendText later replace or extend the body.
 */
package de.lansatec.elock.emac.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;

public class TextViewFragment extends Fragment
{
/**
 * Each extra key is prefixed with the fully qualified class name, so EXTRA_HEAD_TITLE becomes
 * "de.lansatec.elock.emac.app.TextViewFragment.EXTRA_HEAD_TITLE".
 */
private static final String TAG = TextViewFragment.class.getName();
	
	public static final String EXTRA_HEAD_TITLE = TAG + ".EXTRA_HEAD_TITLE";
	public static final String EXTRA_HEAD_INFO = TAG + ".EXTRA_HEAD_INFO";
	public static final String EXTRA_CONTENT_TITLE = TAG + ".EXTRA_CONTENT_TITLE";
	public static final String EXTRA_CONTENT_RESSOURCE_ID = TAG + ".EXTRA_CONTENT_RESSOURCE_ID";
	public static final String EXTRA_CONTENT_TEXT = TAG + ".EXTRA_CONTENT_TEXT";
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_textview, container, false);
		
		Intent intent = getActivity().getIntent();
		
		TextView head_title = (TextView) rootView.findViewById(R.id.textview_head_title);
		String title_string = intent.getStringExtra(EXTRA_HEAD_TITLE);
			
		if(title_string != null)
		{
			head_title.setText(title_string);
			head_title.setVisibility(TextView.VISIBLE);
		}
		
		TextView head_info = (TextView) rootView.findViewById(R.id.textview_head_info);
		String info_string = intent.getStringExtra(EXTRA_HEAD_INFO);
		
		if(info_string != null)
		{
			head_info.setText(info_string);
			head_info.setVisibility(TextView.VISIBLE);
		}
		
		
		TextView content_title = (TextView) rootView.findViewById(R.id.textview_content_title);
		String content_title_string = intent.getStringExtra(EXTRA_CONTENT_TITLE);
		
		if(content_title_string != null)
		{
			content_title.setText(content_title_string);
			content_title.setVisibility(TextView.VISIBLE);
		}
		
		
		
		// The resource extra wins; the plain text extra is read only when no resource extra
		// exists.
		if(intent.hasExtra(EXTRA_CONTENT_RESSOURCE_ID))
		{
			int id = intent.getIntExtra(EXTRA_CONTENT_RESSOURCE_ID, 0);
			
			// If the resource extra was stored as a String, getIntExtra finds no int and returns
			// its default 0, so the string is then looked up as the name of a raw resource in the
			// app's package.
			if(id == 0)
			{
				id = getResources().getIdentifier(intent.getStringExtra(EXTRA_CONTENT_RESSOURCE_ID), "raw", getActivity().getPackageName());
			}
			
			 try 
			 {
				InputStream ins = getResources().openRawResource(id);
		        // The buffer is sized from available() and filled by a single read, and the bytes
		        // are decoded with the platform default charset.
		        byte[] buffer = new byte[ins.available()];
		        ins.read(buffer);
		        ins.close();
		    		  
	            TextView content = (TextView) rootView.findViewById(R.id.textview_content);
	  			content.setText(new String(buffer));
	  		
			 }
			 catch (Exception e) 
	    	 {
	             // Any failure, including a name that matched no resource, leaves a fixed error
	             // message in the body instead of propagating.
	             e.printStackTrace();
	             TextView content = (TextView) rootView.findViewById(R.id.textview_content);
		  		 content.setText("Error: can't show ressource.");
	    	 }
		}
		else if(intent.hasExtra(EXTRA_CONTENT_TEXT))
		{
			TextView content = (TextView) rootView.findViewById(R.id.textview_content);
	  		content.setText(intent.getStringExtra(EXTRA_CONTENT_TEXT));
		}
		
		return rootView;
	}
	
	
	/**
	 * getView() is null before onCreateView and after the view is destroyed, so this and
	 * appendText work only while the view exists.
	 */
	public void setText(String text)
	{
		TextView content = (TextView) getView().findViewById(R.id.textview_content);
  		content.setText(text);
	}
	
	
	public void appendText(String text)
	{
		TextView content = (TextView) getView().findViewById(R.id.textview_content);
  		// Rebuilds the body as the current text plus the argument, e.g. "ab" followed by
  		// appendText("c") shows "abc".
  		content.setText(content.getText().toString() + text);
	}
}
