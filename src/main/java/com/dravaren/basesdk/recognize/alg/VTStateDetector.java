/*
 * Wraps the native state detector that scores each preview frame and extracts the image to upload,
 * plus static result sizes that RecognizeManager reads after getImage.
 */
package com.dravaren.basesdk.recognize.alg;

public class VTStateDetector {

    /**
     * Public static fields are shared by all instances and are not assigned anywhere in this
     * class; getRetWidth and getRetHeight only return them.
     */
    public static int retVal;

    public static int retWidth;

    public static int retHeight;
    private static final String TAG = VTStateDetector.class.getSimpleName();

    public VTStateDetector(int xPos, int yPos, int width, int height){
        // Only the ROI comes from the caller; per the native signature the rest are fixed: 480 and
        // 720 as resizeWidth and resizeHeight, -1 for index, cutWidth, cutHeight and out, and 80
        // as imageStartX.
        nStateDetectorInit(xPos, yPos, width, height, 2, 4, 0, 2, 3, 480, 720, -1, -1, -1, -1, 0, 80, 0);
    }

    public static int getRetHeight() {
        return retHeight;
    }

    public static int getRetWidth() {
        return retWidth;
    }

    public int detectState(byte[] data, int width, int height) {
        // The trailing 1 is passed as the native debug argument.
        int dstate = nStateDetect(data, width, height, 1);
        return dstate;
    }

    /**
     * Takes the same frame and size as detectState; RecognizeManager calls it only for frames it
     * uploads.
     */
    public byte[] getImage(byte[] data, int width, int height) {
        byte[] imageData = nStateDetectGetImage(data, width, height);
        return imageData;
    }

    private native void nStateDetectorInit(int roiX0,
                                                  int roiY0,
                                                  int roiWidth,
                                                  int roiHeight,
                                                  int roiXStep,
                                                  int roiYStep,
                                                  int dstatePreset,
                                                  int blur,
                                                  int edgeThreshold,
                                                  int resizeWidth,
                                                  int resizeHeight,
                                                  int index,
                                                  int cutWidth,
                                                  int cutHeight,
                                                  int out,
                                                  int numThreads,
                                                  int imageStartX,
                                                  int imageStartY);

    private native int nStateDetect(byte[] data, int width, int height, int debug);

    private native byte[] nStateDetectGetImage(byte[] data, int width, int height);
}
