// Stand-in for the device clock's sleep: the host moves the clock on in step with real time, so a
// thread that sleeps waits in real time, as on a device, instead of moving the clock for everyone.
package host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // SystemClock.sleep ignores interrupts
            }
        }
    }
}
