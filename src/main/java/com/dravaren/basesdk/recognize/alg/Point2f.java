package com.dravaren.basesdk.recognize.alg;

/**
 * A point; the native location library reads and fills x and y.
 */
public class Point2f {
    public float x;
    public float y;

    public Point2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
