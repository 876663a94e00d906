/*
 * Shows a full-screen image page whose title, subtitle, logo and display time come from the start
 * intent's extras. onCreate reads these extras, hides the action bar and places an
 * ImageViewFragment into the container; that fragment reads its own extras from the same intent.
 * When a non-zero display time is given, DelayedCloseTask sleeps on a background thread and then
 * closes the activity on the UI thread.
 */
package de.lansatec.elock.emac.app;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageViewActivity extends ActionBarActivity {

	private static final String TAG = ImageViewActivity.class.getName();
	/**
	 * Extra keys are prefixed with the class name, so they do not collide with the fragment's
	 * keys.
	 */
	public static final String EXTRA_TITLE = TAG + ".EXTRA_TITLE";
	public static final String EXTRA_SUBTITLE = TAG + ".EXTRA_SUBTITLE";
	public static final String EXTRA_ICON_RESSOURCE = TAG + ".EXTRA_ICON_RESSOURCE";
	public static final String EXTRA_DISPLAY_TIME = TAG + ".EXTRA_DISPLAY_TIME";

	private Fragment fragment;
	
	/**
	 * Returns null until onCreate has created the fragment.
	 */
	protected ImageViewFragment getImageViewFragment() {
		return (ImageViewFragment) fragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_imageview);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		// The bar is hidden, so the title, subtitle and logo set below show only if the bar is
		// shown again.
		ab.hide();
		
		// set the custom title if it is set by start intent
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}
		String subtitle = getIntent().getStringExtra(EXTRA_SUBTITLE);
		if (subtitle != null) {
			ab.setSubtitle(subtitle);
		}
		// set the custom logo if it is set by start intent
		int logoId = getIntent().getIntExtra(EXTRA_ICON_RESSOURCE, 0);
		if (logoId != 0) {
			ab.setLogo(logoId);
		}

		
		// replace drops any fragment already in the container.
		fragment = new ImageViewFragment();
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container, fragment)
			.commit();
		
		// The value is passed to Thread.sleep, so it is in milliseconds. For example, 3000 closes
		// the page after about three seconds, and 0 leaves it open until the user goes back.
		int displayTime = getIntent().getIntExtra(EXTRA_DISPLAY_TIME, 0); 
		if (displayTime != 0) {
			new DelayedCloseTask().execute(displayTime);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
    		finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * The sleep runs on a background thread so the UI keeps drawing; onPostExecute then calls
	 * finish on the UI thread.
	 */
	private class DelayedCloseTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... param) {
			
			if (param.length <= 0) {
				return 0;
			}
			
			int waitTime =  param[0];
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			finish();
		}
	}

}
