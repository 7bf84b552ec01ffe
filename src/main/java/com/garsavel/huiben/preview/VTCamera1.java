package com.garsavel.huiben.preview;

import android.content.Context;

/**
 * The SDK's camera backend, shown on the preview surface of the reading screen.
 */
public class VTCamera1 extends com.dravaren.vtbrsdk.camera.VTCamera1 {
    public VTCamera1(Context context) {
    }
}
