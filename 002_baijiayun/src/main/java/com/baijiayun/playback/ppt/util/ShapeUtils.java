/*
 * Helpers for newly drawn shapes: a factory that maps a shape type to an empty shape object using
 * the caller's Paint, and a generator for random nonce strings.
 */
package com.baijiayun.playback.ppt.util;

import android.graphics.Paint;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.videoplayer.ArrowShape;
import com.baijiayun.videoplayer.FreehandShape;
import com.baijiayun.videoplayer.PointerDrawable;
import com.baijiayun.videoplayer.RectShape;
import com.baijiayun.videoplayer.Shape;
import com.baijiayun.videoplayer.StaticTextDrawable;

import java.util.Random;

public class ShapeUtils {
    /**
     * Types without a case fall through to a FreehandShape with no fill paint. A null type throws
     * NullPointerException from the enum switch.
     */
    public static Shape createShape(LPConstants.ShapeType shapeType, Paint paint) {
        switch (shapeType) {
            case Rect:
                return new RectShape(paint);
            case Arrow:
                return new ArrowShape(paint);
            case Doodle:
                return new FreehandShape(paint, null );
            case Text:
                return new StaticTextDrawable(paint);
            case Point:
                return new PointerDrawable(paint);
            default:
                break;
        }
        return new FreehandShape(paint, null);
    }


    /**
     * 构造随机码 —— 7位随机字符串 + 从1970-01-01 00:00:00至今的毫秒数
     */
    public static String generateNonceStr() {
        // The result is 7 random characters followed by the decimal millisecond count, with no
        // separator.
        return getRandomString(7) + System.currentTimeMillis();
    }

    /**
     * 获取n位随机字符串
     */
    private static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz1234567890";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(36) yields 0 to 35, matching the 26 letters plus 10 digits of the alphabet.
            int number = random.nextInt(36);
            sb.append(str.charAt(number));
        }

        return sb.toString();
    }
}
