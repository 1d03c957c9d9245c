/*
 * Turns each input point into the set of whole-step offsets lying within a circle of the given
 * radius around it, so a brush stroke becomes filled discs. The nested loops only walk the
 * quadrant up to the centre and mirror each hit to the other three, and the HashSet merges
 * duplicates because PointF compares by coordinates.
 */
package app.segmentation;

import android.graphics.PointF;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class PointSpreadTask implements Callable<Set<PointF>> {
    private final Set<PointF> points;
    private final int radius;

    public PointSpreadTask(Set<PointF> points, int radius) {
        this.points = points;
        this.radius = radius;
    }

    @Override
    public Set<PointF> call() {
        PointF current;
        float cx;
        float cy;
        float x;
        float y;
        float tmpX;
        float tmpY;
        Set<PointF> resultPoints = new HashSet<>();

        for (PointF p : points) {
            cx = p.x;
            cy = p.y;

            x = cx-radius;
            while (x <= cx) {
                y = cy - radius;
                while (y <= cy) {
                    // With radius 1 at (5,5), (4,4) fails (2 > 1), while (4,5), (5,4) and (5,5)
                    // pass, so mirroring yields five points: the centre and its four neighbours.
                    if (((x - cx) * (x - cx) + (y - cy) * (y - cy)) <= (radius * radius)) {
                        tmpX = cx + (cx-x);
                        tmpY = cy + (cy-y);
                        current = new PointF(x, y);
                        resultPoints.add(current);
                        current = new PointF(x, tmpY);
                        resultPoints.add(current);
                        current = new PointF(tmpX, y);
                        resultPoints.add(current);
                        current = new PointF(tmpX, tmpY);
                        resultPoints.add(current);
                    }
                    y++;
                }
                x++;
            }
        }
        return resultPoints;
    }
}
