package com.baijiayun.videoplayer;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the compact point form of a doodle (LPShapeModel.encodeType 2): the coordinates as one
 * flat run of numbers, x1 y1 x2 y2 ..., whatever separates them ("[1,2,3,4]", "1 2;3 4"). A
 * trailing unpaired number is dropped.
 */
public class PointParser {

    public static List<PointF> parse(String points) {
        List<PointF> result = new ArrayList<>();
        if (points == null) return result;
        List<Float> values = new ArrayList<>();
        for (String part : points.split("[^0-9eE+\\-.]+")) {
            if (part.isEmpty()) continue;
            try {
                values.add(Float.parseFloat(part));
            } catch (NumberFormatException ignored) {
                // not a number: skipped
            }
        }
        for (int i = 0; i + 1 < values.size(); i += 2) {
            result.add(new PointF(values.get(i), values.get(i + 1)));
        }
        return result;
    }
}
