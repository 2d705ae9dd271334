/*
 * EditText that, on touch down and move, asks its parent to stop intercepting touch events, so an
 * enclosing scroll view leaves vertical drags to the field itself.
 */
package com.lorritra.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 在scrollview中嵌套edittext无法竖向滚动
 */
public class EditTextInSV extends EditText {
 
 /**
  * Refers to the same object as this.
  */
 private EditTextInSV mThis = this;
 
 public EditTextInSV(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
 }
 
 public EditTextInSV(Context context, AttributeSet attrs) {
  super(context, attrs);
 }
 
 public EditTextInSV(Context context) {
  super(context);
 }
 
 @Override
 public boolean onTouchEvent(MotionEvent e) {
  if (e.getAction() == MotionEvent.ACTION_DOWN) {
   // Only down and move set the flag; every event then goes on to the normal EditText handling.
   mThis.getParent().requestDisallowInterceptTouchEvent(true);
  } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
   mThis.getParent().requestDisallowInterceptTouchEvent(true);
  }
  return super.onTouchEvent(e);
 }
}
