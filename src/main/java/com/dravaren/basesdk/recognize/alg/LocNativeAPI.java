package com.dravaren.basesdk.recognize.alg;

public class LocNativeAPI {

    private static final String TAG = LocNativeAPI.class.getSimpleName();

    private long handle;

    // config set: the model-name and config-name should not be NULL
    public void initialize(final String mName, final String cName, final int w, final int h) {
        if (mName == null || cName == null)
            return;
        // Zero is passed as the thread limit to the native init.
        int maxThreadNum = 0;
        handle = nEdgeLocInit(mName, cName, maxThreadNum);  // Load models with name
        // The native call takes height before width, the reverse of this method's parameters.
        nEdgeLocSetImagesize(handle, h, w);     // Set preview-size
        nEdgeLocPackMaxsize(handle);    // Pre-calc max size for data packing
    }

    // Merge discrete data-pack of book with pages into single-page data-pack
    public void unpackData(final byte[] packData) {
        nEdgeLocUnpack(handle, packData);
    }

    // Calculate the point coordinates after location and correction
    // Define a list(points) to store them
    public Point2f[] projectPoints(final Point2f[] points) {
        Point2f[]results = null;
        try {
            int N = points.length;
            results = new Point2f[N];
            for(int i = 0;i < N;i ++){
                results[i] = new Point2f(-1.0f, -1.0f);
            }
            nEdgeLocPointsProject(handle, points, results);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return results;
    }

    // Mix point ids through the native location library
    public int[] pointIdMix(final float[][] shapes, final int[] types, float x, float y) {
        return nEdgeLocPointIdMix(handle, shapes, types, x, y);
    }

    private native long nEdgeLocInit(final String mName, final String cName, int maxThreadNum);

    private native int nEdgeLocSetImagesize(long nHandle, int h, int w);

    private native int nEdgeLocPackMaxsize(long nHandle);

    private native int nEdgeLocUnpack(long nHandle, byte[] packData);

    // Here, fill the blank between Java points and C points
    private native void nEdgeLocPointsProject(long nHandle, Object[] points, Object[] L);

    private native int[] nEdgeLocPointIdMix(long nHandle, float[][] shapes, int[] types, float x, float y);

    static {
        System.loadLibrary("loc");
    }
}
