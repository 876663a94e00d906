package de.lansatec.elock.emac.app;

import android.provider.Settings;

/**
 * Shows this device's ANDROID_ID, the id under which the server knows the device.
 */
public class DeviceIdActivity extends TextViewActivity {

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment's view exists once the activity has started.
		setText(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
