/*
 * Shows a message in a cancelable dialog on the given context, with a title, the result text and
 * the app logo. Its one button only dismisses the dialog. The class is an Activity, and the method
 * finishes that activity after trying to show the dialog, whether or not an exception occurred.
 */
package de.lansatec.elock.emac.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomDialog extends Activity {

	public void createCustomDialog( Context applicationContext, String result, String titleText) 
	{
		try 
		{
			Log.i("TEST", "after completion it says: " +  result);

			final Dialog dialog 		= new Dialog(applicationContext);
			dialog.setContentView(R.layout.message_dialog_layout);
			dialog.setTitle(titleText);
			dialog.setCancelable(true);

			TextView text 			= (TextView) dialog.findViewById(R.id.TextView01);
			text.setText( result);
			ImageView image 		= (ImageView) dialog.findViewById(R.id.ImageView01);
			image.setImageResource(R.drawable.elock2_logo);

			Button cancelbutton 	= (Button) dialog.findViewById(R.id.Button01);
			cancelbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) 
				{
					Log.i("TEST", "Cancel clicked");
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		catch (Exception e) 
		{
			Log.i("TEST", "Error in post exectue");
			e.printStackTrace();
		}  

		// finish runs after the catch, so it is reached even when building the dialog failed.
		finish();
		
	}

}
