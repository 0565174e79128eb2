/*
 * A compound view that inflates a layout holding a NumberPicker bounded to 0–9 and keeps the
 * chosen digit in an int field. Each constructor inflates the layout, wires the picker, and then
 * adds the inflated tree to itself. Digits reach the field by two paths: the picker's change
 * listener copies the user's scrolls into it, and the two setters write the field first and then
 * push it into the picker, so the getter sees both.
 */
package eu.valvolix.web.gsp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import eu.valvolix.web.R;

import java.util.Random;

public class GlucksspiraleNumberField extends LinearLayout {

	private NumberPicker mNumberPicker;
	private int mGlucksspiraleNumber = 0;

	public GlucksspiraleNumberField(Context context) {
		super(context);

		// inflate view
		ViewGroup vg = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.glucksspirale_number_field_layout, null);
		
		setUpNumberPicker(vg);
		
		addView(vg);
	}

	public GlucksspiraleNumberField(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inflate view
		ViewGroup vg = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.glucksspirale_number_field_layout, null);
		
		setUpNumberPicker(vg);
		
		addView(vg);
	}

	public GlucksspiraleNumberField(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// inflate view
		ViewGroup vg = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.glucksspirale_number_field_layout, null);
		
		setUpNumberPicker(vg);

		addView(vg);
	}
	
	/**
	 * Blocking descendant focus keeps the picker's embedded edit field from taking focus, so the
	 * digit is changed by scrolling rather than by typing.
	 */
	private void setUpNumberPicker(ViewGroup vg) {
		// NumberPicker
		mNumberPicker = (NumberPicker) vg.findViewById(R.id.glucksspiraleNumberNumberPicker);
		mNumberPicker.setMaxValue(9);
		mNumberPicker.setMinValue(0);
		mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mGlucksspiraleNumber = newVal;
			}
		});
	}

	public int getGlucksspiraleNumber() {
		return mGlucksspiraleNumber;
	}

	/**
	 * Only the picker is bounded to 0–9; the field keeps the argument exactly as given. The null
	 * check covers a call made before setUpNumberPicker has run.
	 */
	public void setGlucksspiraleNumber(int number) {
		mGlucksspiraleNumber = number;
		if(mNumberPicker != null) {
			mNumberPicker.setValue(mGlucksspiraleNumber);
		}
	}
	
	/**
	 * nextInt(10) yields 0 to 9 inclusive, which is exactly the picker's range. The field is
	 * assigned directly rather than being left to the picker's change listener.
	 */
	public void setRandomGlucksspiraleNumber() {
		Random rand = new Random();
		mGlucksspiraleNumber = rand.nextInt(10);
		if(mNumberPicker != null) {
			mNumberPicker.setValue(mGlucksspiraleNumber);
		}
	}

}
