package com.dravaren.basesdk.common;

import com.dravaren.basesdk.network.entity.DeviceConfigEntity;

/**
 * Device parameters from the server, set once login has fetched them; until then every value is
 * the entity's default.
 */
public class DeviceConfig {
    private static DeviceConfigEntity config = new DeviceConfigEntity();

    public static void setConfig(DeviceConfigEntity entity) {
        entity.setup();
        config = entity;
    }

    public static int getCameraId() {
        return config.getProjectParam().getCameraId();
    }

    public static int getPreviewWidth() {
        return config.getProjectParam().getPreviewSize().getWidth();
    }

    public static int getPreviewHeight() {
        return config.getProjectParam().getPreviewSize().getHeight();
    }

    public static int getRoiX() {
        return config.getEdgeAlgParam().getRoi().getX();
    }

    public static int getRoiY() {
        return config.getEdgeAlgParam().getRoi().getY();
    }

    public static int getRoiWidth() {
        return config.getEdgeAlgParam().getRoi().getWidth();
    }

    public static int getRoiHeight() {
        return config.getEdgeAlgParam().getRoi().getHeight();
    }

    public static boolean isSupportFinger() {
        return config.getProjectParam().isIsFinger();
    }

    public static String getCloudParams() {
        return config.getCloudParam();
    }

    /**
     * Parameters of the image config with the given id, or null when the server sent none.
     */
    public static String getImageParams(int id) {
        if (config.getImageConfigParam() == null) {
            return null;
        }
        for (DeviceConfigEntity.ImageConfigParam param : config.getImageConfigParam()) {
            if (param.getId() == id) {
                return param.getParameters();
            }
        }
        return null;
    }
}
