// Stand-in for the Facebook SDK's ShareButton: a plain button; the app sets its own click listener.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ShareButton extends Button {

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
