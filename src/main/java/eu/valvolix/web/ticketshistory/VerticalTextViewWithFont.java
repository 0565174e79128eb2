package eu.valvolix.web.ticketshistory;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A TextViewWithFont whose text is turned by 90 degrees and reads from bottom to top. The text
 * is laid out along the view's height, so width and height are swapped when measuring.
 */
public class VerticalTextViewWithFont extends TextViewWithFont {

    public VerticalTextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalTextViewWithFont(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getLayout() == null) {
            return;
        }
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();

        canvas.save();
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
