/*
 * Colours the text between span tags when Html.fromHtml parses markup with this handler. The
 * opening tag records where the span starts in the output built so far, and the closing tag
 * applies a fixed foreground colour from there to the current end. One start index is held, so
 * each closing tag pairs with the most recent opening tag.
 */
package cn.taldabex.music.ui.old.framework.library.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {
    private final Context mContext;

    private int sIndex = 0;
    private int eIndex = 0;

    public MyTagHandler(Context context) {
        mContext = context;
    }

    /**
     * Inner class; its constructor passes 0 as the colour, which is a fully transparent
     * background.
     */
    public class MyTagColorSpan extends BackgroundColorSpan {
        protected MyTagColorSpan() {super(0);}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }

    public class MyTagTextColorSpan extends ForegroundColorSpan{

        public MyTagTextColorSpan(int color) {
            super(color);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }


    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        //<span></span> 之间的文字着色
        if (tag.toLowerCase().equals("span")) {
            if (opening) {
                sIndex = output.length();
            } else {
                // Example: if the output was "ab" at the opening tag (sIndex 2) and "abcd" now,
                // the colour covers characters 2 to 4, "cd"; exclusive-exclusive keeps text
                // inserted later at either edge uncoloured.
                eIndex = output.length();
                output.setSpan(new MyTagTextColorSpan(Color.parseColor("#f26685")), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
    }

}
