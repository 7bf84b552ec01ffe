/*
 * Small geometry helpers for finger-audio shapes.
 */
package com.dravaren.vtbrsdk.utils;

import com.dravaren.vtbrsdk.model.FingerAudioBean;

public class ShapeUtils {

    /**
     * True when the two shapes differ in x or y, that is, they are not at the same point.
     */
    public static boolean isRect(FingerAudioBean.Shape shapeLeft, FingerAudioBean.Shape shapeRight){
        return shapeLeft.getX() !=shapeRight.getX() || shapeLeft.getY()!=shapeRight.getY();
    }

    /**
     * Distance along a single axis, never negative.
     */
    public static float calDistanceFromPoint(float left,float right){
        return Math.abs(left - right);
    }

}
