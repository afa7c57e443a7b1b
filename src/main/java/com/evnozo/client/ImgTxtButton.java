/*
 * Compound button made of a horizontal LinearLayout holding an image followed by a text label,
 * clickable and focusable, with the mybutton background. Its text colour changes to btncolor_press
 * while focused or pressed and back to btncolor on focus loss, release or cancel. Both
 * constructors build the same children and listeners; the one used from layout XML also passes the
 * attributes to both children. setText and setImgByResource change the label and icon after
 * construction.
 */
package com.evnozo.client;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImgTxtButton extends LinearLayout {

	private ImageView mImage;
	private TextView mText;
	
	public ImgTxtButton(Context context) {
		super(context);
		
		// Padding and minimum height are in pixels, not density-independent units.
		setPadding(5,0,5,0);
		setMinimumHeight(32);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setEnabled(true);
		this.setClickable(true);
		this.setFocusable(true);
		this.setBackgroundResource(R.drawable.mybutton);
		
		this.setOrientation(HORIZONTAL);
		
		mImage = new ImageView(context);
		mImage.setPadding(0, 0, 0, 0);
		
		mText = new TextView(context);
		mText.setTextColor(this.getResources().getColor(R.color.btncolor));
		mText.setPadding(0, 0, 0, 0);
		// The tag lets the listeners find the label through the view they receive instead of
		// through the field.
		mText.setTag("mText");
		
		this.addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(mText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Replacing this listener through setOnFocusChangeListener would drop the focus colour
		// change.
		this.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor_press));
					
				} else {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor));
				}
			}
		});
		// Replacing this listener through setOnTouchListener would drop the press colour change.
		this.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor_press));
				}else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor));
				}
				// Returning false leaves the event to normal click handling. ACTION_UP and
				// ACTION_CANCEL restore the normal colour; other actions leave the current colour.
				return false;
			}
		});
	}
	
	/**
	 * Used when the button is inflated from XML; the attributes also go to the inner ImageView and
	 * TextView, so XML settings such as text size reach the label.
	 */
	public ImgTxtButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setPadding(5,0,5,0);
		setMinimumHeight(32);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setEnabled(true);
		this.setClickable(true);
		this.setFocusable(true);
		this.setBackgroundResource(R.drawable.mybutton);
		
		this.setOrientation(HORIZONTAL);
		
		mImage = new ImageView(context, attrs);
		mImage.setPadding(0, 0, 0, 0);
		
		mText = new TextView(context, attrs);
		mText.setTextColor(this.getResources().getColor(R.color.btncolor));
		mText.setPadding(0, 0, 0, 0);
		mText.setTag("mText");
		
		this.addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(mText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		this.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor_press));
					
				} else {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor));
				}
			}
		});
		this.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor_press));
				}else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor));
				}
				// As in the first constructor, false leaves clicks to normal handling.
				return false;
			}
		});
	}

	/**
	 * Changes only the label; the colour stays under the listeners' control.
	 */
	public void setText(String text) {
		mText.setText(text);
	}
	
	/**
	 * Takes a drawable resource id for the icon left of the label.
	 */
	public void setImgByResource(int rscid) {
		mImage.setImageResource(rscid);
	}
}
