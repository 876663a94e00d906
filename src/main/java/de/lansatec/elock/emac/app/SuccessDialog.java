package de.lansatec.elock.emac.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class SuccessDialog extends Activity {
    /**
     * Shows the dialog and, five seconds later on the calling thread's looper, dismisses it and
     * finishes this activity, without blocking the caller.
     */
    public void createSuccessDialog (Context context, String rs, String title){

		try {
				Log.i("TEST","after completion it says: "+rs);
		        final Dialog dialog= new Dialog(context);
				dialog.setContentView(R.layout.success_message_dialog_layout);
				dialog.setTitle(title);
		        dialog.setCancelable(true); 
		        dialog.show();
		        new Handler().postDelayed(new Runnable() {
		        	@Override
		        	public void run() {
		        		dialog.dismiss();
		        		finish();
		        	}
		        }, 5000);

		} catch (Exception e) {
			
			Log.i("TEST","Error in post exectue");
			e.printStackTrace();
		}
	   	
    }
}
