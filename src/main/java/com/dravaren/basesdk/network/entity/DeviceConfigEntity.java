/*
 * Holds the device configuration response: image processing parameters, several parameter sets
 * received as JSON strings, and parsed beans with built-in defaults. After deserialization,
 * setup() must be called to parse projectParam and edgeAlgParam into beans; until then the getters
 * return fresh default objects. Default camera, preview and ROI values come from the static
 * constants, so a field missing from the parsed JSON keeps its default.
 */
package com.dravaren.basesdk.network.entity;

import com.google.gson.Gson;

import java.util.List;

public class DeviceConfigEntity {
    private List<ImageConfigParam> imageConfigParam;
    private String cloudParam;
    private String projectParam;
    private ProjectParams projectParamBean;
    private String edgeAlgParam;
    private EdgeAlgParam edgeAlgParamBean;
    private String fixAlgParam;
    private FixAlgParam fixAlgParamBean;

    private static final int DEFAULT_OPEN_CAMERA_ID = 1; //默认打开的摄像头id
    private static final int DEFAULT_PREVIEW_WIDTH = 640;
    private static final int DEFAULT_PREVIEW_HEIGHT = 480;
    private static final int DEFAULT_ROI_X = 20;
    private static final int DEFAULT_ROI_Y = 40;
    private static final int DEFAULT_ROI_W = 600;
    private static final int DEFAULT_ROI_H = 280;

    private static final boolean DEFAULT_IS_FINGER = false;

    /**
     * Gson returns null for a null or empty string, and the getters below turn that null into
     * defaults; malformed JSON throws from here instead.
     */
    public void setup() {
        projectParamBean = new Gson().fromJson(projectParam, ProjectParams.class);
        edgeAlgParamBean = new Gson().fromJson(edgeAlgParam, EdgeAlgParam.class);
    }

    public ProjectParams getProjectParam(){
        // When parsing produced nothing, each call returns a new default instance rather than a
        // cached one.
        return projectParamBean == null ? new ProjectParams() : projectParamBean;
    }

    public EdgeAlgParam getEdgeAlgParam(){
        return edgeAlgParamBean == null ? new EdgeAlgParam() : edgeAlgParamBean;
    }

    public FixAlgParam getFixAlgParam(){
        return fixAlgParamBean;
    }

    /**
     * Returned exactly as received; setup() does not parse it.
     */
    public String getCloudParam(){
        return cloudParam;
    }

    /**
     * Field initializers supply the defaults. Example: JSON {"cameraId":0} yields cameraId 0,
     * isFinger false and a 640x480 preview.
     */
    public static class ProjectParams{
        /** 打开的摄像头id */
        private int cameraId = DEFAULT_OPEN_CAMERA_ID;
        /** 是否指读 */
        private boolean isFinger = DEFAULT_IS_FINGER;
        /** 相机预览图像大小 */
        private PreviewSizeBean previewSize = new PreviewSizeBean();

        public int getCameraId() {
            return cameraId;
        }

        public boolean isIsFinger() {
            return isFinger;
        }

        public PreviewSizeBean getPreviewSize() {
            return previewSize;
        }

        public static class PreviewSizeBean{
            private int width = DEFAULT_PREVIEW_WIDTH;
            private int height = DEFAULT_PREVIEW_HEIGHT;

            public int getHeight() {
                return height;
            }

            public int getWidth() {
                return width;
            }
        }
    }

    /**
     * May be null when the response lacks the key; nothing here substitutes a default.
     */
    public List<ImageConfigParam> getImageConfigParam() {
        return imageConfigParam;
    }

    public static class CloudParam{
        /** 图像旋转角 */
        private int rotate;
        /** 照片翻转方向 */
        private int flip_type;

        private String comment0;

        public int getRotate() {
            return rotate;
        }

        public String getComment0() {
            return comment0;
        }

        public int getFlip_type() {
            return flip_type;
        }
    }

    /**
     * The constructor creates a default ROI. JSON without a roi key therefore yields x 20, y 40,
     * width 600 and height 280, while {"roi":{"x":10}} changes only x.
     */
    public static class EdgeAlgParam{
        /** 感兴趣区域 roi */
        private RoiBean roi;

        public EdgeAlgParam() {
            this.roi = new RoiBean();
        }

        public RoiBean getRoi() {
            return roi;
        }

        public static class RoiBean{
            /** roi 的高 */
            private int height = DEFAULT_ROI_H;
            /** roi 的宽 */
            private int width = DEFAULT_ROI_W;
            private int x = DEFAULT_ROI_X;
            private int y = DEFAULT_ROI_Y;

            public int getHeight() {
                return height;
            }

            public int getWidth() {
                return width;
            }

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }
        }
    }

    public static class FixAlgParam{
    }

    /**图像处理参数**/
    public static class ImageConfigParam{
        private int id;
        private String name;
        private String parameters;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public String getParameters() {
            return parameters;
        }
    }
}
