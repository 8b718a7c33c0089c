/*
 * Builds clickable agreement text and opens the agreement or privacy page. getAgreement wraps the
 * whole string in a link color span and a TextClick span, and TextClick passes each tap to an
 * AgreementListener. skipAgreement, separately, starts AdvActivity with a title and URL extra
 * chosen by its int argument.
 */
package cn.taldabex.music.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.taldabex.music.http.Host;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.R;

public abstract class AgreementUtils {


    /**
     * 获取协议弹框协议文本
     *
     * @param context
     * @param text
     * @param agreementListener
     * @return
     */
    public static SpannableStringBuilder getAgreement(Context context, String text, AgreementListener agreementListener) {
        // text must be non-null, because its length sets the end of both spans, so the color and
        // the click cover every character.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        spanBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_agreement_link)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new TextClick(agreementListener), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }

    public static void skipAgreement(Context context, final int i) {
        Intent intent = new Intent(context, AdvActivity.class);
        // Only 1 selects the service agreement and Host.AGREEMENT_URL; any other value, such as 0
        // or 2, falls to the privacy policy and Host.PRIVACY_URL.
        if (i == 1) {
            intent.putExtra("title", "胎教盒子用户服务协议");
            intent.putExtra("url", Host.AGREEMENT_URL);
        } else {
            intent.putExtra("title", "胎教盒子用户隐私政策");
            intent.putExtra("url", Host.PRIVACY_URL);
        }
        context.startActivity(intent);
    }

    public static class TextClick extends ClickableSpan {
        public AgreementListener agreementListener;
        public TextClick(AgreementListener agreementListener) {
            this.agreementListener = agreementListener;
        }

        @Override
        public void onClick(View view) {
           // A null listener is allowed, and the tap then does nothing.
           if (agreementListener != null){
               agreementListener.click();
           }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Skips super.updateDrawState, so ClickableSpan's default link color and underline are
            // not applied; the text keeps the color from the ForegroundColorSpan and shows no
            // underline.
            ds.setUnderlineText(false);
        }
    }

    public interface AgreementListener {
        void click();
    }
}
