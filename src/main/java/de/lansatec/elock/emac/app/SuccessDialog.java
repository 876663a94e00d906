package de.lansatec.elock.emac.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

public class SuccessDialog extends Activity {
    /**
     * Blocks the calling thread for five seconds between showing and dismissing the dialog, then
     * finishes this activity.
     */
    public void createSuccessDialog (Context context, String rs, String title){

		try {
				Log.i("TEST","after completion it says: "+rs);
		        final Dialog dialog= new Dialog(context);
				dialog.setContentView(R.layout.success_message_dialog_layout);
				dialog.setTitle(title);
		        dialog.setCancelable(true); 
		        dialog.show();
		        Thread.sleep(5000);
		        dialog.dismiss();
	            finish();

		} catch (Exception e) {
			
			Log.i("TEST","Error in post exectue");
			e.printStackTrace();
		}
	   	
    }
}
