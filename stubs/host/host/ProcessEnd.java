// Stand-in for Android ending the app's process when the app calls System.exit: the JVM that
// runs the tests goes on. AndroidHost installs the guard as the JVM's SecurityManager (the only
// hook Java 17 has on exit; it permits everything else). An exit on the main thread throws this
// error out of the app's code up to the host; an exit on another thread of the app stops that
// thread where it is. Either way nothing after the exit runs, as on a device. The JVM's own
// "main" thread (the test runner's) still exits.
package host;

import android.os.Looper;

import java.security.Permission;
import java.util.concurrent.locks.LockSupport;

final class ProcessEnd extends Error {
    private static volatile boolean ended;

    private ProcessEnd(int status) {
        super("the app's process ended with System.exit(" + status + ")");
    }

    /** A new host is a new process: it has not ended. */
    static synchronized void install() {
        ended = false;
        if (!(System.getSecurityManager() instanceof Guard)) {
            System.setSecurityManager(new Guard());
        }
    }

    static boolean ended() {
        return ended;
    }

    private static final class Guard extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            if (Thread.currentThread().getName().equals("main")) {
                return;
            }
            ended = true;
            if (Looper.getMainLooper().isCurrentThread()) {
                throw new ProcessEnd(status);
            }
            while (true) {
                LockSupport.park();
            }
        }
    }
}
