/*
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize): a singleton that keeps whether
 * screen adaptation is based on the screen's width or height. It does no adaptation itself.
 */
package me.jessyan.autosize;

public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private boolean baseOnWidth = true;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /** True (the default) bases adaptation on the width, false on the height. */
    public void setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
    }
}
