/*
 * Hosts a TextViewFragment under a support action bar. onCreate requests progress window features
 * before setContentView, applies the optional title, subtitle and logo extras from the intent, and
 * places a new fragment in R.id.container. setText and appendText forward to that fragment, so
 * they are usable only after onCreate has created it. The home button finishes the activity.
 */
package de.lansatec.elock.emac.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TextViewActivity extends ActionBarActivity {
	
	private static final String TAG = TextViewActivity.class.getName();
	/**
	 * Extra keys are prefixed with the class name so they cannot clash with other activities'
	 * extras.
	 */
	public static final String EXTRA_TITLE = TAG+".EXTRA_TITLE";
	public static final String EXTRA_SUBTITLE = TAG+".EXTRA_SUBTITLE";
	public static final String EXTRA_ICON_RESSOURCE = TAG+".EXTRA_ICON_RESSOURCE";
	private Fragment fragment;
	
	protected TextViewFragment getTextViewFragment() {
		return (TextViewFragment)this.fragment;
	}
	
	protected void setText(String text) {
		this.getTextViewFragment().setText(text);
	}
	
	protected void appendText(String text) {
		this.getTextViewFragment().appendText(text);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_textview);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		
		if (title!=null) {
			this.setTitle(title);
		}
		
		String subtitle = getIntent().getStringExtra(EXTRA_SUBTITLE);
		
		if (subtitle!=null) {
			actionBar.setSubtitle(subtitle);
		}
		
		// 0 means no icon was passed, so the default logo stays.
		int icon = getIntent().getIntExtra(EXTRA_ICON_RESSOURCE, 0);
		
		if (icon!=0) {
			actionBar.setLogo(icon);
		}
		
		this.fragment = new TextViewFragment();
		this.getSupportFragmentManager().beginTransaction().replace(R.id.container, this.fragment).commit();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
	}
	
}
