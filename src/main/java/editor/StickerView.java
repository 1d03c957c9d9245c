/*
 * Stores the sticker's position as its bitmap's top-left corner in view coordinates. frame centres
 * the sticker the first time it runs on a view that has a real width, and onDraw and onTouchEvent
 * both read the sticker's rectangle through frame. Edit mode is switched from outside through
 * setInEdit. Taps on the handles or on the sticker go to the OperationListener, which must be set
 * before the first touch.
 */
package editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the picture. It starts in the middle of the view and moves with a drag on it.
 * In edit mode it shows its frame and three handles: delete (top left), bring to top (top right)
 * and edit (bottom left). A tap on a sticker that is not in edit mode asks to edit it. Touches
 * outside it pass through to the views below.
 */
public class StickerView extends View {
    private Bitmap bitmap;
    private float left;
    private float top;
    /**
     * Stays false until the sticker has been centred in a view with a real width. A new image
     * resets it, so the new bitmap is centred again.
     */
    private boolean placed;
    private boolean inEdit;
    /**
     * True only from a down inside the sticker until the end of that gesture.
     */
    private boolean dragging;
    private float lastX;
    private float lastY;
    private final float handleRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OperationListener operationListener;

    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        // Handles have a 10 dp radius and the frame line is a fifth of that: at density 2.0, a 20
        // px radius and a 4 px line.
        handleRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(handleRadius / 5);
    }

    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private RectF frame() {
        if (!placed) {
            left = (getWidth() - bitmap.getWidth()) / 2f;
            top = (getHeight() - bitmap.getHeight()) / 2f;
            // While the view has no width yet, the corner is computed but not kept, so centring
            // happens again once the view is sized. A 200x100 bitmap in a 1080x1080 view lands at
            // (440, 490).
            placed = getWidth() > 0;
        }
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF frame = frame();
        canvas.drawBitmap(bitmap, frame.left, frame.top, null);
        if (inEdit) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(frame.left, frame.top, handleRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(frame.right, frame.top, handleRadius, paint);
            paint.setColor(Color.GREEN);
            canvas.drawCircle(frame.left, frame.bottom, handleRadius, paint);
        }
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // The hit area is 1.5 times the drawn radius, so at density 2.0 a touch within 30 px of a
        // handle's centre counts. Outside edit mode no handle responds.
        return inEdit && Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        RectF frame = frame();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are checked before the sticker body, delete first, so a touch where a
                // handle overlaps the frame goes to the handle.
                if (onHandle(x, y, frame.left, frame.top)) {
                    operationListener.onDelete();
                    return true;
                }
                if (onHandle(x, y, frame.right, frame.top)) {
                    // bringToFront moves this view to the end of its parent's children, so it
                    // draws last and receives touches first; the listener is told afterwards.
                    bringToFront();
                    operationListener.onTop(this);
                    return true;
                }
                if (onHandle(x, y, frame.left, frame.bottom)) {
                    operationListener.onEdit(this);
                    return true;
                }
                // A down outside the frame returns false, so the gesture goes to the views below
                // and its later events do not come here.
                if (!frame.contains(x, y)) {
                    return false;
                }
                if (!inEdit) {
                    // Outside edit mode the first tap asks to edit and also starts a drag in the
                    // same gesture.
                    operationListener.onEdit(this);
                }
                dragging = true;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    left += x - lastX;
                    top += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                // A move is claimed only during a drag this view started.
                return dragging;
            default:
                // UP, CANCEL and any other action end the drag. The event counts as handled only
                // if a drag was in progress.
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
        }
    }
}
