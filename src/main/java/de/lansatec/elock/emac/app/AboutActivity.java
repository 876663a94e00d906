/*
 * Reuses the TextViewActivity screen and hands it the about resource through the launching intent
 * before the base onCreate runs.
 */
package de.lansatec.elock.emac.app;

import android.os.Bundle;

/**
 * Shows the about text from R.raw.about.
 */
public class AboutActivity extends TextViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(TextViewFragment.EXTRA_CONTENT_RESSOURCE_ID, R.raw.about);
		super.onCreate(savedInstanceState);
	}
}
