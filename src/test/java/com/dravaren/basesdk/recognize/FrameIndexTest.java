package com.dravaren.basesdk.recognize;

import com.dravaren.basesdk.VTBaseSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class FrameIndexTest {
    /** A rectangle given by two corners (type 1) and a triangle (type 2), in page units. */
    private static final float[][] SHAPES = {{100, 100, 500, 300}, {800, 100, 1100, 500, 700, 500}};
    private static final int[] TYPES = {1, 2};

    @Test
    public void aPointPicksTheFramesWhoseShapeHoldsIt() {
        VTBaseSDKManager sdk = VTBaseSDKManager.getInstance();
        assertArrayEquals(new int[] {0}, sdk.getAvailableFDFrameIndexes(SHAPES, TYPES, 300, 200));
        assertArrayEquals(new int[] {0}, sdk.getAvailableFDFrameIndexes(SHAPES, TYPES, 500, 300));
        assertArrayEquals(new int[] {1}, sdk.getAvailableFDFrameIndexes(SHAPES, TYPES, 900, 400));
        assertArrayEquals(new int[0], sdk.getAvailableFDFrameIndexes(SHAPES, TYPES, 750, 150));
    }
}
