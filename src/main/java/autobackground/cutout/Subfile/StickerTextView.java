/*
 * Builds each added text as a 32 sp TextView in the given typeface and colour. Gravity.CENTER in
 * its layout params centres it, and dragging changes only its translation, so a later layout never
 * undoes where it was dragged.
 */
package autobackground.cutout.Subfile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The layer of texts over the picture. Each added text starts in the middle and moves with a drag;
 * touches elsewhere pass through to the views below.
 */
public class StickerTextView extends FrameLayout {
    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addText(String text, Typeface typeface, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        textView.setOnTouchListener(new OnTouchListener() {
            float lastX;
            float lastY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only move events shift the label. Every event, the down included, records the
                // raw position, so the first move is measured from where the finger touched down.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Raw screen coordinates are used because the view's own coordinates shift as
                    // it is translated. A finger moving from x 300 to x 320 moves the text 20 px
                    // to the right.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Returning true keeps the rest of the drag's events coming to this label.
                return true;
            }
        });
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
