/*
 * A TextView subclass whose three constructors pass their arguments straight to TextView. It adds
 * no behavior of its own.
 */
package eu.valvolix.web.ticketshistory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithFont extends TextView {
	
	public TextViewWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewWithFont(Context context) {
		super(context);
	}
}
