// Stand-in for the device camera service: Robolectric's camera, remembering the camera the app
// opened last so that the host can hand frames to its preview callback.
package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    private static Camera lastOpened;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        lastOpened = ShadowCamera.open(cameraId);
        return lastOpened;
    }

    public static Camera lastOpened() {
        return lastOpened;
    }

    @Resetter
    public static void reset() {
        lastOpened = null;
    }
}
