/*
 * Shows a full-screen consent dialog whose message embeds two tappable titles, one for the service
 * agreement and one for the privacy policy. Each title opens AdvActivity with a title and a URL
 * taken from Host. onCreate builds the message from plain strings and styled spans, and the Yes
 * and No buttons report back through DialogAgreementListener. Accepting stores the consent flag,
 * initialises the SDK through MusicApplication and only then notifies the listener. The back key
 * is ignored, and neither button dismisses the dialog itself.
 */
package cn.taldabex.music.ui.old.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.http.Host;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.utils.FileUtils;

public class DialogAgreement extends Dialog {
    private Context oContext;
    private int nMode;
    private int nAgreement = 1;
    /**
     * Stays null when the dialog is built with the mode constructor, and then both buttons do
     * nothing.
     */
    private DialogAgreementListener dialogAgreementListener;
    public DialogAgreement(@NonNull Context context, int nMode){
        super(context, R.style.Dialog);
        this.oContext = context;
        this.nMode = nMode;
    }
    /**
     * Sets nMode to 0 and keeps the listener that the Yes and No buttons call.
     */
    public DialogAgreement(@NonNull Context context, DialogAgreementListener dialogAgreementListener){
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
            // A transparent window background plus a MATCH_PARENT size lets the inflated layout
            // cover the whole screen with nothing painted behind it by the window.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View oRoot = LayoutInflater.from(oContext).inflate(R.layout.diaog_agreement, null);
        setContentView(oRoot);
        ImageView oClose = (ImageView) oRoot.findViewById(R.id.o_close);
        TextView oDetail = (TextView) oRoot.findViewById(R.id.o_detail);
        // A transparent highlight keeps a tapped title from being painted with a selection colour.
        oDetail.setHighlightColor(oContext.getResources().getColor(android.R.color.transparent));
        String sTitle = "《胎教盒子用户服务协议》";
        SpannableStringBuilder oSpannableStringBuilder = new SpannableStringBuilder(sTitle);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpans; without it the
        // titles would not respond to taps.
        oDetail.setMovementMethod(LinkMovementMethod.getInstance());
        // Both spans cover the whole title, giving it the link colour and making it open the
        // service agreement when tapped.
        oSpannableStringBuilder.setSpan(new ForegroundColorSpan(oContext.getResources().getColor(R.color.color_agreement_link)), 0, oSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oSpannableStringBuilder.setSpan(new TextClick1(), 0, oSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String sPrivacyTitle = "《胎教盒子用户隐私政策》";
        SpannableStringBuilder oPriacySpannableStringBuilder = new SpannableStringBuilder(sPrivacyTitle);
        oDetail.setMovementMethod(LinkMovementMethod.getInstance());
        // The span range is taken from the service-title builder; both titles are 12 characters
        // long, so it covers all of the privacy title.
        oPriacySpannableStringBuilder.setSpan(new ForegroundColorSpan(oContext.getResources().getColor(R.color.color_agreement_link)), 0, oSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oPriacySpannableStringBuilder.setSpan(new TextClick2(), 0, oSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The message is appended in order: lead-in text, service title, a separator, privacy
        // title, closing text; appending the builders keeps their spans.
        oDetail.append("我们非常重视您的隐私和个人信息保护，为向您提供更好的服务和更优的客户体验，在您使用胎教盒子App前，请您务必认真阅读");
        oDetail.append(oSpannableStringBuilder);
        oDetail.append("、");
        oDetail.append(oPriacySpannableStringBuilder);
        oDetail.append("全部条款，您可以并接受前述协议后开始使用我们的服务。");


        TextView oNo = oRoot.findViewById(R.id.o_no);
        // No only informs the listener; the dialog is not dismissed here.
        oNo.setOnClickListener(view -> {
            if (dialogAgreementListener != null) {
                dialogAgreementListener.clickNo();
            }
        });
        TextView oYes = oRoot.findViewById(R.id.o_yes);
        oYes.setOnClickListener(view ->  {
            if (dialogAgreementListener != null) {
                // Consent is stored as 1 under the key agreement before the SDK is initialised and
                // the listener is told, and all three steps run only when a listener is set.
                DataSave.getDataSave().Save_Int(1, "agreement");
                MusicApplication.getInstance().initSdk();
                dialogAgreementListener.clickYes();
            }
        });
    }
    /**
     * Reads privacy.html from the app's assets through FileUtils and returns its contents as a
     * string.
     */
    public String getAgreement(){
        String sPath = "privacy.html";
        String sAgreement = FileUtils.getFromAssets(getContext(), sPath);
        return sAgreement;
    }
    public interface DialogAgreementListener {
        void clickNo();
        void clickYes();
    }

    // Back key does not close the dialog
    @Override
    public void onBackPressed() {
    }
    /**
     * Link span for the service-agreement title; its constructor is private, so only
     * DialogAgreement creates it.
     */
    public class TextClick1 extends ClickableSpan {

        private TextClick1() {
        }

        /**
         * Opens the service agreement URL in AdvActivity, started from the dialog's context.
         */
        public void onClick(@NonNull View widget) {
            Intent oIntent = new Intent(oContext, AdvActivity.class);
            oIntent.putExtra("title", "胎教盒子用户服务协议");
            oIntent.putExtra("url", Host.AGREEMENT_URL);
            oContext.startActivity(oIntent);
        }

        /**
         * Overriding without calling super skips ClickableSpan's default link colour and
         * underline, so the colour comes from the ForegroundColorSpan and the title is drawn
         * without an underline.
         */
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Link span for the privacy-policy title, built like TextClick1 but pointing at
     * Host.PRIVACY_URL.
     */
    public class TextClick2 extends ClickableSpan {

        private TextClick2() {
        }

        /**
         * Opens the privacy URL in AdvActivity.
         */
        public void onClick(@NonNull View widget) {
            Intent oIntent = new Intent(oContext, AdvActivity.class);
            oIntent.putExtra("title", "胎教盒子用户隐私政策");
            oIntent.putExtra("url", Host.PRIVACY_URL);
            oContext.startActivity(oIntent);
        }

        /**
         * Same drawing rule as TextClick1: no underline, with the colour left to the
         * ForegroundColorSpan.
         */
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
