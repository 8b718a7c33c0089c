/*
 * Compound view of an icon, a label and a small indicator image, inflated from
 * custom_icon_text_view into this LinearLayout. Both constructors inflate the layout and look up
 * the child views. In the layout editor's preview mode nothing is inflated, and the child fields
 * stay null. The setters forward to those children, and the three-argument setText also remembers
 * the last text, size and color.
 */
package cn.taldabex.music.ui.old.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;

public class IconTextView extends LinearLayout {
	private ImageView imageView;
	private ImageView imgpoint;
	private TextView textView;
	private LinearLayout llParent;

	private String text;
	private float fontSize;
	private int fontColor;
	
	public void setPointVisible(){		
		imgpoint.setVisibility(View.VISIBLE);
	}
	public void setPoinGone(){
		imgpoint.setVisibility(View.GONE);
	}

	public IconTextView(Context context) {
		super(context);
		if (isInEditMode())
			return;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_icon_text_view, this);
		imageView = (ImageView) this.findViewById(R.id.imgView);
		textView = (TextView) this.findViewById(R.id.textView);
		imgpoint = (ImageView) this.findViewById(R.id.point);
		llParent = (LinearLayout) this.findViewById(R.id.llParent);
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode())
			return;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_icon_text_view, this);
		imageView = (ImageView) this.findViewById(R.id.imgView);
		textView = (TextView) this.findViewById(R.id.textView);
		imgpoint = (ImageView) this.findViewById(R.id.point);
		llParent = (LinearLayout) this.findViewById(R.id.llParent);
	}
	
	public void setMargins(int start, int top, int end, int bottom) {
	    // This replaces the label's layout params entirely, so any weight or gravity set for it in
	    // XML is lost, and its size becomes wrap-content.
	    LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    layoutParams.setMargins(start, top, end, bottom);
	    textView.setLayoutParams(layoutParams);
	}
	
	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}
	
	public void setImageBitmap(Bitmap bm) {
		imageView.setImageBitmap(bm);
	}
	public TextView getTextView() {
		return textView;
	}
	
	/**
	 * 设置图片尺寸
	 * @param width
	 * @param height
	 */
	public void setImageSize(int width, int height) {
		// The cast requires the icon's current params to be LinearLayout params; width and height
		// are in pixels.
		LayoutParams lp = (LayoutParams) this.imageView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		this.imageView.setLayoutParams(lp);
	}
	
	public void setText(int resId) {
		setText(getContext().getResources().getString(resId));
	}
	
	public void setText(String text) {
		// The default style is size 11 and gray.
		setText(text, 11.0f, Color.GRAY);
	}

	public void setTextColor(int color){
		// This changes the color on the view only; the remembered fontColor keeps its old value.
		this.textView.setTextColor(color);
	}
	
	public void setTextColorSelected() {
		this.textView.setTextColor(getResources().getColor(R.color.customerblue));
	}
	
	/**
	 * 设置文字、字号和颜色
	 * @param text
	 * @param fontSize
	 * @param fontColor
	 */
	public void setText(String text, float fontSize, int fontColor) {
		this.text = text;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
		// setTextSize(float) reads the size as scaled pixels.
		this.textView.setTextSize(this.fontSize);
		this.textView.setTextColor(this.fontColor);
		this.textView.setText(this.text);
	}
	
	/**
	 * Returns the last string given to a setText overload, or null before any call; setText(int)
	 * stores the resolved string.
	 */
	public String getText() {
		return text;
	}
	
	public int getDirection() {
		// Returns LinearLayout.HORIZONTAL (0) or VERTICAL (1), which matches the argument
		// convention of setDirection.
		return llParent.getOrientation();
	}
	
	/**设置排列方向，0为横向，其他为纵向*/
	public void setDirection(int i) {
		if ( i == 0 ) {
			llParent.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			llParent.setOrientation(LinearLayout.VERTICAL);
		}
	}
}
