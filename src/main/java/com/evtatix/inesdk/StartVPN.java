/*
 * Asks the user for VPN consent and reports the result to INEControler, then finishes. Approval
 * gives code 5, a consent screen that cannot be shown gives 7, and any other result gives 6.
 */
package com.evtatix.inesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;

public class StartVPN extends Activity {
	static int requestCode = 1;

    /**
     * Posts the result to the main looper, so it is handled after onCreate returns and not inside
     * it.
     */
    private void postResult(int result) {
        Handler handler = new Handler(getMainLooper());
        handler.post(new ActivityResultRunnable(this, result));
    }
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
       if (result == RESULT_OK) {
           INEControler.getInstance(getApplicationContext()).startServiceByCode(5);
       } else if (result == 7) {
           INEControler.getInstance(getApplicationContext()).startServiceByCode(7);
       } else {
           INEControler.getInstance(getApplicationContext()).startServiceByCode(6);
       }
    	finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = VpnService.prepare(this);
        // A null intent means consent was already given, so approval is reported without showing
        // anything.
        if (intent != null) {
            try {
                startActivityForResult(intent, requestCode);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                postResult(7);
            }
        } else {
            postResult(RESULT_OK);
        }
	}
}
