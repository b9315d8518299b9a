/*
 * Replays an activity result on the StartVPN activity, using its static requestCode and no Intent
 * data, then finishes that activity.
 */
package com.evtatix.inesdk;

class ActivityResultRunnable
implements Runnable {
    final StartVPN activity;
    final int resultCode;

    ActivityResultRunnable(StartVPN startVPN, int resultCode) {
        this.activity = startVPN;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        this.activity.onActivityResult(StartVPN.requestCode, this.resultCode, null);
        this.activity.finish();
    }
}
