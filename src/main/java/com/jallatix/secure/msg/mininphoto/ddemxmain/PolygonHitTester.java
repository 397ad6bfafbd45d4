/*
 * Tests whether a point lies inside a polygon given as a list of integer vertices, which are
 * copied into float arrays at construction. containsPoint casts a horizontal ray to the left and
 * flips a flag for each edge it crosses, so an odd number of crossings means inside.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.graphics.Point;

import java.util.List;

public class PolygonHitTester {
    private int count;
    private float[] xs;
    private float[] ys;

    public PolygonHitTester(List<Point> list) {
        count = list.size();
        xs = new float[count];
        ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = list.get(i).x;
            ys[i] = list.get(i).y;
        }
    }

    /**
     * 如果某点在多边形内，返回True，否则返回False。
     */
    public boolean containsPoint(float x, float y) {
        int cross = 0;
        // j trails i by one vertex, starting at the last vertex, so every edge is visited,
        // including the closing one.
        for (int i = 0, j = count - 1; i < count; j = i++) {
            // An edge counts only if it straddles the horizontal line at y, which also keeps its y
            // values apart and so keeps the division nonzero. For the square
            // (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge at x=0 crosses left
            // of x, so the result is true.
            if (((ys[i] >= y) == (ys[j] < y)) && ((xs[j] - xs[i])
                    * ((y - ys[i]) / (ys[j] - ys[i])) + xs[i] < x)) {
                if (cross != 0) {
                    cross = 0;
                } else
                    cross = 1;
            }
        }
        // With an empty list the loop never runs and the result is false.
        return cross != 0;
    }
}
