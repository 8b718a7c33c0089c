/*
 * Colors text wrapped in span tags when Html parses markup with this handler. An opening span
 * records the current output length, and the closing span attaches a foreground color span from
 * that offset to the new end. The start and end offsets are kept in fields between the two calls.
 */
package cn.taldabex.framework.library.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * android Html代码转换为Textview能显示的代码处理类
 * 
 */
public class MyTagHandler implements Html.TagHandler {
	public MyTagHandler(Context context){
    	
    }

	private int spanStart = 0, spanEnd = 0;

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		// The tag name is lower-cased before comparing, so SPAN or Span also match.
		if (tag.toLowerCase().equals("span")) {
			if(opening){
				spanStart = output.length();
			}else{
				spanEnd = output.length();
				MyTagTextColorSpan textspan = new MyTagTextColorSpan(Color.parseColor("#f26685")); 
				// With exclusive-exclusive flags, text later inserted at either edge of the range
				// is not colored.
				output.setSpan(textspan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			}
		}
		
	}


    private class MyTagColorSpan extends BackgroundColorSpan {
        protected MyTagColorSpan() {
			super(0);
		}

		@Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

        }
	}


    private class MyTagTextColorSpan extends ForegroundColorSpan {
        public MyTagTextColorSpan(int color) {
			super(color);
		}

		@Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

        }
	}
}
