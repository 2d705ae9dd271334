/*
 * Wraps a title label and an editable text field, both inflated from one layout, into a single
 * compound view. Callers then restyle, resize, read, or listen to the two children through the
 * methods below. Only the two-argument constructor inflates the layout and looks up the children.
 */
package com.lorritra.library.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritra.library.R;

public class LorritraEditText extends LinearLayout {
	private TextView tvTitle;
	private EditText etContent;

	/**
	 * The colour scheme that setStyle applies to both children at once.
	 */
	public static enum StyleEnum {
		BLUE, RED
	};

	public LorritraEditText(Context context) {
		super(context);
	}

	public LorritraEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaches the inflated children directly to this LinearLayout, so tvTitle and etContent
		// must be looked up only after inflation.
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.lorritra_edittext, this);

		tvTitle = findViewById(R.id.tvTitle);
		etContent = findViewById(R.id.etContent);
	}

	public void setStyle(StyleEnum styleEnum) {
		switch (styleEnum) {
		case RED:
			tvTitle.setBackgroundResource(R.drawable.wsspinner_textview_red);
			etContent.setBackgroundResource(R.drawable.wsedittext_red);
			break;
		case BLUE:
		// Any other constant falls through to the blue backgrounds.
		default:
			tvTitle.setBackgroundResource(R.drawable.wsspinner_textview_blue);
			etContent.setBackgroundResource(R.drawable.wsedittext_blue);
			break;
		}
	}

	public void setTitle(String text) {
		tvTitle.setText(text);
	}

	public void setText(String prompt) {
		etContent.setText(prompt);
	}
	
	public String getText() {
		return etContent.getText().toString();
	}
	
	public void setOnClickEvent(OnClickListener l) {
		etContent.setOnClickListener(l);
	}
	
	public void setOnTouchEvent(OnTouchListener l) {
		etContent.setOnTouchListener(l);
	}

	public void setTransformationMethod(TransformationMethod method) {
		etContent.setTransformationMethod(method);
	} 
	
	/**
	 * A width of 0 lets the weights alone split the space. In a horizontal layout, weights 1 and 3
	 * give the title a quarter of the free width and the field three quarters.
	 */
	public void setWeight(float titleWeight, float contentWeight) {
		LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		titleLP.weight = titleWeight;
		tvTitle.setLayoutParams(titleLP);

		LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		contentLP.weight = contentWeight;
		etContent.setLayoutParams(contentLP);
	}
	
	/**
	 * Replaces every existing input filter with one length filter, so earlier filters set on the
	 * field are dropped.
	 */
	public void setMaxLength(int length) {
		etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
     }
}
