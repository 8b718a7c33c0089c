// Stand-in (stubs/) for ProgressDialogHandler of the com.nanxihang.httplibrary http helpers, which
// no registry serves. cn.taldabex.music.http.LoadObserver sends it message 1 when a request starts
// and message 2 when it ends.
package com.nanxihang.httplibrary.http;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows (what 1) and dismisses (what 2) a progress dialog on the main thread, whichever thread
 * sends the message.
 */
public class ProgressDialogHandler extends Handler {

    private static final int SHOW_PROGRESS_DIALOG = 1;
    private static final int DISMISS_PROGRESS_DIALOG = 2;

    private final Dialog dialog;

    public ProgressDialogHandler(Dialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case DISMISS_PROGRESS_DIALOG:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }
}
