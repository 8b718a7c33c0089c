/*
 * Shows a full-screen dialog from the diaog_permission layout with a single Yes button. Tapping
 * Yes closes the dialog and then calls clickYes on the listener; with no listener set, the tap
 * does nothing. The back key is ignored, so within this class the Yes tap is what dismisses the
 * dialog.
 */
package cn.taldabex.music.ui.old.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.utils.FileUtils;

public class DialogPermission extends Dialog {
    private Context oContext;
    private int nMode;
    private int nAgreement = 1;
    /**
     * Set only by the listener constructor; the mode constructor leaves it null.
     */
    private DialogAgreementListener dialogAgreementListener;
    public DialogPermission(@NonNull Context context, int nMode){
        super(context, R.style.Dialog);
        this.oContext = context;
        this.nMode = nMode;
    }
    public DialogPermission(@NonNull Context context, DialogAgreementListener dialogAgreementListener){
        super(context, R.style.Dialog);
        this.nMode = 0;
        this.oContext = context;
        this.dialogAgreementListener = dialogAgreementListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // A transparent background and a MATCH_PARENT size let the inflated layout fill the
            // whole screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater oLayoutInflater = LayoutInflater.from(oContext);
        View oRoot = oLayoutInflater.inflate(R.layout.diaog_permission, null);
        setContentView(oRoot);
        ImageView oClose = (ImageView) oRoot.findViewById(R.id.o_close);
        TextView oYes = oRoot.findViewById(R.id.o_yes);
        oYes.setOnClickListener(view ->  {
            if (dialogAgreementListener != null) {
                // dismiss runs before clickYes, so the dialog is already closing when the listener
                // reacts.
                dismiss();
                dialogAgreementListener.clickYes();
            }
        });
    }
    /**
     * Returns the contents of privacy.html from the app's assets, read through FileUtils.
     */
    public String getAgreement(){
        String sPath = "privacy.html";
        String sAgreement = FileUtils.getFromAssets(getContext(), sPath);
        return sAgreement;
    }
    /**
     * This listener has only clickYes, unlike the two-method listeners of the agreement dialogs.
     */
    public interface DialogAgreementListener {
        void clickYes();
    }

    // Back key does not close the dialog
    @Override
    public void onBackPressed() {
    }
}
