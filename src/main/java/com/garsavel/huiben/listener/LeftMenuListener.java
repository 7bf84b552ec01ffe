/*
 * Callback pair that implementers handle to switch eye-protect mode on and off.
 */
package com.garsavel.huiben.listener;

public interface LeftMenuListener {
    void openProtectEyeMode();

    void closeProtectEyeMode();
}
