package net.lanlemex.viewer.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public final class ViewUtil {

    /**
     * The height, in pixels, of a TextView that shows this text in this size and typeface style
     * within this width.
     */
    public static int getTextViewHeight(Context context, String text, int textSizePx, int widthPx, int typefaceStyle) {
        TextView textView = new TextView(context);
        // A null typeface with a style takes the default family in that style.
        textView.setTypeface(null, typefaceStyle);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        textView.setText(text);
        // AT_MOST wraps lines at widthPx; an UNSPECIFIED height lets the view grow to fit every
        // line.
        textView.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }
}
