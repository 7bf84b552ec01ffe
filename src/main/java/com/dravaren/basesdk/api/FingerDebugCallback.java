package com.dravaren.basesdk.api;

/**
 * Debug hook for finger detection; the recognizer keeps a reference but sends nothing to it.
 */
public interface FingerDebugCallback {
}
