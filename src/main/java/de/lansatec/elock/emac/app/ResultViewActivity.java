/*
 * Shows a result screen: the title and subtitle from the launching intent go to the action bar,
 * and a ResultViewFragment fills the container. The activity can close itself in three ways. It
 * closes after an optional display time run by a background task, when the home action is picked,
 * or when a touch drags past a small threshold. mDownX, mDownY and isOnClick carry touch state
 * between onTouchEvent calls: ACTION_DOWN sets them and later moves read them.
 */
package de.lansatec.elock.emac.app;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResultViewActivity extends ActionBarActivity {

	private static final String TAG = ResultViewActivity.class.getName();
	
	public static final String EXTRA_TITLE = TAG + ".EXTRA_TITLE";
	public static final String EXTRA_SUBTITLE = TAG + ".EXTRA_SUBTITLE";
	public static final String EXTRA_ICON_RESSOURCE = TAG + ".EXTRA_ICON_RESSOURCE";
	public static final String EXTRA_DISPLAY_TIME = TAG + ".EXTRA_DISPLAY_TIME";

	private Fragment fragment;
	
    private float mDownX;
    private float mDownY;
    private final float SCROLL_THRESHOLD = 10;
    private boolean isOnClick;
	
	
	protected ImageViewFragment getImageViewFragment()
	{
		return (ImageViewFragment)fragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the framework throws, so
		// these calls come first.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.activity_imageview);
	    ActionBar actionBar = getSupportActionBar();
	    String title = getIntent().getStringExtra(EXTRA_TITLE);
	    if (title != null) {
	    	setTitle(title);
	    }
	    Log.i("TEST", "title in resultview: "+title);
	    String subtitle = getIntent().getStringExtra(EXTRA_SUBTITLE);
	    if (subtitle != null) {
	    	actionBar.setSubtitle(subtitle);
	    }
	    
	    fragment = new ResultViewFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		
		// A missing extra reads as 0, so nothing closes the screen by itself; any other value is
		// handed on as milliseconds to sleep, e.g. 3000 closes it about three seconds later.
		int delay = getIntent().getIntExtra(EXTRA_DISPLAY_TIME, 0);
		if (delay != 0)
		{
			new DelayedCloseTask().execute(delay);
		}
	}
	
	/**
	 * Closes the activity after the given number of milliseconds.
	 */
	private class DelayedCloseTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... param) {
			if (param.length > 0)
			{
				int delay = param[0];
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			finish();
		}
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The action bar's home button closes this screen instead of moving to a parent
			// screen.
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
    
    @Override
   	public boolean onTouchEvent(MotionEvent ev) {
           // Masking drops the pointer-index bits so the cases compare against plain action codes.
           switch (ev.getAction() & MotionEvent.ACTION_MASK) {

           case MotionEvent.ACTION_DOWN: {
               mDownX = ev.getX();
               mDownY = ev.getY();
               isOnClick = true;
               break;
           }
           case MotionEvent.ACTION_CANCEL:
           case MotionEvent.ACTION_UP: {
               if (isOnClick) {
                   Log.i("TEST", "onClick ");
               }
               break;
           }
           case MotionEvent.ACTION_MOVE: {
               // Closes once the touch strays more than 10 pixels on either axis, e.g. down at
               // (100,100) and a move to (105,112) gives dy 12 and closes. Clearing isOnClick
               // makes finish run once per gesture.
               if (isOnClick && (Math.abs(mDownX - ev.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD)) {
                   Log.i("TEST", "movement detected");
                   isOnClick = false;
                   
                   finish();
               }
               break;
           }
           }
           // Each event is reported as consumed, whatever its action.
           return true;
       }
}
