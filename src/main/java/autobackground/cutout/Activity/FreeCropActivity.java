/*
 * Cuts a free-form piece out of the shared bitmap by tracing around it. TraceView draws
 * FilePaths.cutoutBitmap fitted into the view and records the finger's path in view coordinates.
 * When the trace ends, the activity's click listener asks the view for the enclosed pixels. A
 * usable cut replaces FilePaths.cutoutBitmap, opens BgEditorActivity and closes this screen;
 * otherwise the trace is cleared so the user can try again. The bitmap must be assigned before the
 * first layout, because onSizeChanged reads it.
 */
package autobackground.cutout.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import autobackground.changer.cutout.R;
import autobackground.cutout.Subfile.FilePaths;

public class FreeCropActivity extends AppCompatActivity {
    TraceView traceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);

        traceView = (TraceView) findViewById(R.id.traceView);
        // The view shares the same bitmap instance as FilePaths; cutOut only reads from it and
        // draws it into a new bitmap.
        traceView.bitmap = FilePaths.cutoutBitmap;
        // The view calls performClick when a trace ends.
        traceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap cut = traceView.cutOut();
                if (cut == null) {
                    traceView.clear();
                    return;
                }
                FilePaths.cutoutBitmap = cut;
                startActivity(new Intent(FreeCropActivity.this, BgEditorActivity.class));
                finish();
            }
        });
    }

    // Shows the photo scaled to fit and the finger's trace over it.
    public static class TraceView extends View {
        Bitmap bitmap;
        final Matrix fit = new Matrix();
        final Path path = new Path();
        final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Number of touch points in the current trace. cutOut uses it to reject traces too short
         * to enclose an area.
         */
        int points;

        public TraceView(Context context, AttributeSet attrs) {
            super(context, attrs);
            tracePaint.setStyle(Paint.Style.STROKE);
            tracePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            tracePaint.setColor(ContextCompat.getColor(context, R.color.crop_trace));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, fit, null);
            canvas.drawPath(path, tracePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch throws away the previous trace, so each cut comes from a single
                    // continuous stroke.
                    path.reset();
                    path.moveTo(event.getX(), event.getY());
                    points = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    points++;
                    break;
                case MotionEvent.ACTION_UP:
                    // What happens to the finished trace is left to whatever click listener the
                    // activity installed.
                    performClick();
                    break;
            }
            // The view is redrawn after every event so the trace follows the finger.
            invalidate();
            return true;
        }

        void clear() {
            path.reset();
            points = 0;
            invalidate();
        }

        // The photo's pixels inside the closed trace, cropped to it; null when it encloses none.
        Bitmap cutOut() {
            // Fewer than three points make a single point or a line, which encloses no area.
            if (points < 3) {
                return null;
            }
            Matrix inverse = new Matrix();
            // The inverse fit matrix maps the trace from view pixels to bitmap pixels. If the
            // bitmap is shown at scale 2 with no offset, view point (400, 300) becomes bitmap
            // point (200, 150).
            fit.invert(inverse);
            Path outline = new Path(path);
            // Closing the copy joins the last point back to the first, so an open trace still
            // bounds an area. The drawn path itself is left unchanged.
            outline.close();
            outline.transform(inverse);
            Region region = new Region();
            // Clipping the region to the bitmap's rectangle drops any part of the trace drawn
            // outside the picture. setPath returns false when nothing is left.
            if (!region.setPath(outline, new Region(0, 0, bitmap.getWidth(), bitmap.getHeight()))) {
                return null;
            }
            // The region's bounds are the smallest rectangle that holds the enclosed pixels, and
            // they set the size of the result.
            Rect bounds = region.getBounds();
            Bitmap cut = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cut);
            // The shift places bitmap pixel (bounds.left, bounds.top) at (0, 0) of the result. The
            // clip is given in bitmap coordinates, so everything outside the outline stays
            // transparent.
            canvas.translate(-bounds.left, -bounds.top);
            canvas.clipPath(outline);
            canvas.drawBitmap(bitmap, 0, 0, null);
            return cut;
        }
    }
}
