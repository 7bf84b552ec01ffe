package com.welsara.engine.platsign;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatSignatureWrapperTest {

    @Test
    public void aCertificationWithoutTheMarkerIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // the launcher's platform service, here a stand-in whose certification lacks the marker
        IPlatformService.Stub service = new IPlatformService.Stub() {
            @Override
            public String getCertification() {
                return "cert:launcher-stand-in:SN0001";
            }

            @Override
            public String getFlashID() {
                return "FLASH0001";
            }

            @Override
            public String getSeries() {
                return "SN0001";
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.garsavel.launcher", "com.welsara.engine.platsign.PlatformService"), service);

        List<Boolean> verdicts = new ArrayList<>();
        PlatSignatureWrapper wrapper = new PlatSignatureWrapper(app);
        wrapper.start(verdicts::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(false), verdicts);
        wrapper.release();
    }
}
