/*
 * Path that also records its points, creating the list on the first addPoint; toPolygon hands that
 * list, null before any point, to PolygonHitTester.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class StrokePath extends Path {
    public List<Point> points;

    public PolygonHitTester toPolygon() {
        return new PolygonHitTester(points);
    }

    public void addPoint(Point point) {
        if (points == null) {
            points = new ArrayList<Point>();
        }
        points.add(point);
    }
}
