package com.zaldalix.weatherforecastuk.util;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class MapUtils {
    private MapUtils() {}

    /**
     * True if the point lies inside any of the polygons. An empty list gives false.
     */
    public static boolean isWithinPolygons(List<List<GeoPoint>> geopointsForPolygons, GeoPoint geoPoint) {
        for (List<GeoPoint> polygonPoints : geopointsForPolygons) {
            if (isWithinPolygon(polygonPoints, geoPoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Even-odd ray test. Starting from the last vertex closes the polygon, so the edge from the
     * last point to the first is included. The polygon must have at least one point.
     */
    private static boolean isWithinPolygon(List<GeoPoint> polygon, GeoPoint tap) {
        GeoPoint vertex1 = polygon.get(polygon.size() - 1);
        GeoPoint vertex2;
        boolean oddNodes = false;
        double x = tap.getLongitude();
        double y = tap.getLatitude();


        for (GeoPoint p : polygon) {          // iterate over points
            vertex2 = p;

            double vertex1x = vertex1.getLongitude();
            double vertex2x = vertex2.getLongitude();

            // For polygons that cross +/- 180 degrees longitude, shift both vertices onto the same side as the point
            if (Math.abs(vertex2x - vertex1x) > 180.0) {
                // Example: with an edge from 170 to -170 and a point at x = 175, -170 becomes 190.
                if (x > 0) {
                    while (vertex1x < 0) vertex1x += 360;
                    while (vertex2x < 0) vertex2x += 360;

                }
                else {
                    while (vertex1x > 0) vertex1x -= 360;
                    while (vertex2x > 0) vertex2x -= 360;
                }
            }

            // Count edges spanning the point's longitude that pass north of it
            if ((vertex1x > x) != (vertex2x > x)) {
                // Edges with equal x never reach this line, so the division cannot be by zero. The
                // half-open comparison counts a vertex lying exactly on x once where the outline
                // crosses x there, and not at all where it turns back.
                double slope = (vertex2.getLatitude() - vertex1.getLatitude()) / (vertex2x - vertex1x);
                if (vertex1.getLatitude() + (x - vertex1x) * slope > y) oddNodes = !oddNodes;
            }
            vertex1 = vertex2;  // end of edge
        }
        return oddNodes;
    }

}
