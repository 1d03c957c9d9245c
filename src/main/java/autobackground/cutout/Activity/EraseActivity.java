/*
 * Lets the user rub away parts of the shared cut-out bitmap. The activity gives its EraseView a
 * mutable ARGB_8888 copy of FilePaths.cutoutBitmap. The view binds a canvas to that copy when it
 * is first sized, and each finger move clears pixels through that canvas. The copy must be
 * assigned before the first layout, because onSizeChanged reads it. Done stores the edited copy
 * back into FilePaths.cutoutBitmap and returns RESULT_OK.
 */
package autobackground.cutout.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import autobackground.changer.cutout.R;
import autobackground.cutout.Subfile.FilePaths;

public class EraseActivity extends AppCompatActivity {
    EraseView eraseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);

        eraseView = (EraseView) findViewById(R.id.eraseView);
        // Rubbing works on a copy, so back (RESULT_CANCELED) leaves the cut-out unchanged.
        eraseView.bitmap = FilePaths.cutoutBitmap.copy(Bitmap.Config.ARGB_8888, true);
        findViewById(R.id.eraseDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's bitmap is the one that was erased into, so it becomes the shared
                // cut-out as it is, without another copy.
                FilePaths.cutoutBitmap = eraseView.bitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // Shows the cut-out scaled to fit; a finger stroke clears the pixels under it.
    public static class EraseView extends View {
        /**
         * The brush width is converted to view pixels in the constructor: 48 px at density 2.0.
         * The erase canvas carries the inverse fit matrix, which scales the stroke as well, so the
         * brush covers the same screen width whatever the bitmap's size.
         */
        static final float BRUSH_DP = 24;
        Bitmap bitmap;
        final Matrix fit = new Matrix();
        final Canvas eraseCanvas = new Canvas();
        final Path path = new Path();
        final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public EraseView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // CLEAR makes every covered pixel fully transparent instead of painting a colour over
            // it, and that is what turns the stroke into an eraser.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setStyle(Paint.Style.STROKE);
            // Each move event draws its own short segment. Round caps and joins make neighbouring
            // segments overlap, so the erased line has no gaps or notches.
            erasePaint.setStrokeCap(Paint.Cap.ROUND);
            erasePaint.setStrokeJoin(Paint.Join.ROUND);
            erasePaint.setStrokeWidth(BRUSH_DP * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // CENTER keeps the aspect ratio. A 1000x500 bitmap in a 1080x1920 view is scaled by
            // 1.08 to 1080x540 and placed (1920 - 540) / 2 = 690 px from the top.
            fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // Strokes are given in view coordinates; the inverse maps them onto the bitmap.
            Matrix inverse = new Matrix();
            fit.invert(inverse);
            // The bitmap is bound here, so it must be set before the view is first measured and
            // laid out.
            eraseCanvas.setBitmap(bitmap);
            eraseCanvas.setMatrix(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, fit, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The action is compared without masking, so extra-finger events such as POINTER_DOWN
            // match no case and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The stroke only starts here; nothing is erased until the finger moves.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    // Only the segment since the previous event is drawn. The path then restarts
                    // at the current point, so earlier parts of the stroke are not cleared again
                    // on every move.
                    eraseCanvas.drawPath(path, erasePaint);
                    path.rewind();
                    path.moveTo(event.getX(), event.getY());
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Dropping the path stops the next gesture from linking to the last point of
                    // this one.
                    path.rewind();
                    break;
            }
            // Returning true keeps the MOVE and UP events of the gesture coming to this view.
            return true;
        }
    }
}
