/*
 * Shows a full-screen dialog with Yes and No buttons from the diaog_agreement_negative layout and
 * forwards each tap to DialogAgreementListener. Unlike DialogAgreement it adds no text or links in
 * code and stores nothing on Yes; it only notifies the listener. The back key is ignored, and
 * neither button dismisses the dialog.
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

public class DialogAgreement2 extends Dialog {
    private Context oContext;
    private int nMode;
    private int nAgreement = 1;
    /**
     * Null when the dialog is built with the mode constructor, in which case both buttons do
     * nothing.
     */
    private DialogAgreementListener dialogAgreementListener;
    public DialogAgreement2(@NonNull Context context, int nMode){
        super(context, R.style.Dialog);
        this.oContext = context;
        this.nMode = nMode;
    }
    public DialogAgreement2(@NonNull Context context, DialogAgreementListener dialogAgreementListener){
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
            // A transparent background and a MATCH_PARENT size make the inflated layout cover the
            // whole screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View oRoot = LayoutInflater.from(oContext).inflate(R.layout.diaog_agreement_negative, null);
        setContentView(oRoot);
        ImageView oClose = (ImageView) oRoot.findViewById(R.id.o_close);

        TextView oNo = oRoot.findViewById(R.id.o_no);
        oNo.setOnClickListener(view -> {
            if (dialogAgreementListener != null) {
                dialogAgreementListener.clickNo();
            }
        });
        TextView oYes = oRoot.findViewById(R.id.o_yes);
        // Yes only calls clickYes; the consent flag and SDK start-up that DialogAgreement performs
        // are not done here.
        oYes.setOnClickListener(view ->  {
            if (dialogAgreementListener != null) {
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
     * This interface is separate from DialogAgreement.DialogAgreementListener, so a listener
     * passed here must implement this one.
     */
    public interface DialogAgreementListener {
        void clickNo();
        void clickYes();
    }

    // Back key does not close the dialog
    @Override
    public void onBackPressed() {
    }
}
