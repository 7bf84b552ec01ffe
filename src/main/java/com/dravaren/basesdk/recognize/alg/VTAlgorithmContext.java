/*
 * Wraps a native context that maps a frame's detection state, a mode flag and the last recognition
 * state to a processing index; the constructor initializes the native side.
 */
package com.dravaren.basesdk.recognize.alg;

public class VTAlgorithmContext {
    private static final String TAG = VTAlgorithmContext.class.getSimpleName();

    public VTAlgorithmContext() {
        nAlgorithmContextInit(3, 20);
    }

    /**
     * 由原生算法上下文根据检测状态给出处理建议
     */
    public int update(int dstate, int state, int stateModify) {
        return nAlgorithmContextUpdate(dstate, state, stateModify);
    }

    private native void nAlgorithmContextInit(int n, int size);

    private native int nAlgorithmContextUpdate(int dstate, int state, int stateModify);
}
