// The app's start on the stand-in device (the host's part, not a test): Robolectric creates the
// Application (VTApp) from the manifest; this starts the launcher activity, or the declared
// activity a script names, runs the app and prints what the screen shows, what was played and
// what was asked of the servers, and saves a drawing of the window to target/screen.png.
// Run by the README's start command; the script comes in the system property "app", steps
// separated by ';':
//   deny | grant                  refuse the app's permission requests | grant all permissions now
//   pref <key>=<value>            store a setting in the "preference" file (series=SN1, openView=1)
//   start <Activity>              start a declared activity (simple or full class name)
//   run <ms>                      let the app run
//   frame <fp> | finger <fp> <x> <y> | blank | qr <text>   hold a page, a finger, nothing or a QR
//                                 code under the camera
//   click <id>                    click the view with that id
//   net on|off | call ringing|idle | version <v> (the latest app version the server knows)
//   screen                        print the screen now
package host;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final long FRAME_MILLIS = 100;

    @Test
    public void run() throws Exception {
        AndroidHost host = new AndroidHost();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        String script = System.getProperty("app", "").trim();
        if (!script.contains("start ")) {
            script = script + ";start " + launcher() + ";screen;run 3000";
        }
        for (String step : script.split(";")) {
            String[] words = step.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            System.out.println("> " + step.trim());
            switch (words[0]) {
                case "deny":
                    host.answerPermissions(false);
                    break;
                case "grant":
                    host.grantAllPermissions();
                    break;
                case "pref":
                    String[] pair = arg.split("=", 2);
                    host.setPreference(pair[0], value(pair[1]));
                    break;
                case "start":
                    host.start(activityClass(arg));
                    break;
                case "run":
                    host.run(Long.parseLong(arg));
                    break;
                case "frame":
                    feed(host, Frames.page(Integer.parseInt(arg)));
                    break;
                case "finger":
                    String[] xy = arg.split("\\s+");
                    feed(host, Frames.pageWithFinger(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]),
                            Integer.parseInt(xy[2])));
                    break;
                case "blank":
                    feed(host, Frames.blank());
                    break;
                case "qr":
                    feed(host, Frames.qr(arg));
                    break;
                case "click":
                    Activity top = host.top();
                    View view = host.find(top.getResources().getIdentifier(arg, "id", top.getPackageName()));
                    view.performClick();
                    host.run(FRAME_MILLIS);
                    break;
                case "net":
                    host.network("on".equals(arg));
                    break;
                case "call":
                    host.callState("ringing".equals(arg) ? TelephonyManager.CALL_STATE_RINGING
                            : TelephonyManager.CALL_STATE_IDLE);
                    break;
                case "version":
                    AndroidHost.server().setLatestVersion(arg);
                    break;
                case "screen":
                    System.out.print(host.screen());
                    break;
                case "":
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
        }
        host.run(FRAME_MILLIS);
        System.out.print(host.screen());
        System.out.println("activities: " + host.events());
        System.out.println("played: " + host.played());
        System.out.println("requested: " + host.requests());
        for (Intent intent : host.foreignIntents()) {
            System.out.println("started outside the app: " + intent + " " + intent.getData());
        }
        if (host.top() != null) {
            host.savePng(new File("target/screen.png"));
            System.out.println("window drawn to target/screen.png");
        }
    }

    /** Feeds a frame a few times, as a camera keeps delivering frames of a still page. */
    private static void feed(AndroidHost host, byte[] frame) {
        for (int i = 0; i < 5; i++) {
            host.feed(frame);
            host.run(FRAME_MILLIS);
        }
    }

    private static Object value(String text) {
        if (text.matches("-?\\d+")) {
            return Integer.parseInt(text);
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }

    private static String launcher() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
    }

    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        for (String prefix : new String[] {"", "com.garsavel.huiben.", "com.garsavel.huiben.activity."}) {
            try {
                return Class.forName(prefix + name).asSubclass(Activity.class);
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }
}
