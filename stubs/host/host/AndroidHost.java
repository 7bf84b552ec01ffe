// Stand-in for the Android device the app runs on, built on Robolectric: it plays the part of the
// system around the app. It launches the activities the app starts and finishes the ones it
// finishes, answers permission requests, creates the preview surfaces, reports the network as
// Android's connectivity service does, rings the phone, hands camera frames to the open camera,
// lets the main looper run in step with real time, ends the app's process when the app exits
// (System.exit: see ProcessEnd), and shows what is on screen, what was played
// (the media player is silent: every clip lasts CLIP_MILLIS) and what was asked of the servers.
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public final class AndroidHost {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    private static final long CLIP_MILLIS = 200;
    private static final long STEP_MILLIS = 20;
    private static StandInServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    private final List<Intent> foreignIntents = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Map<Long, String> assetOffsets = assetOffsets();
    private boolean grantPermissions = true;
    private int netId = 100;
    private Network network;

    /** The shared stand-in servers; the app's settings point at them. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(new File("stubs/catalog"));
            server.applySettings();
        }
        return server;
    }

    public AndroidHost() {
        server();
        // display frames come as the clock moves on, not ahead of it
        ShadowChoreographer.setPaused(true);
        ProcessEnd.install();
        createProviders();
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(clipName(source));
            return new ShadowMediaPlayer.MediaInfo((int) CLIP_MILLIS, 0);
        });
        network = connectivity().getActiveNetwork();
    }

    /** Whether permission requests are granted (default) or refused. */
    public void answerPermissions(boolean grant) {
        grantPermissions = grant;
    }

    public void grantAllPermissions() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Stores a setting in the app's "preference" file, as the device platform does for "series". */
    public void setPreference(String key, Object value) {
        SharedPreferences.Editor editor = app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Class<T> activityClass) {
        launch(new Intent(app, activityClass));
        return (T) top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app for about the given time; the main looper's clock follows real time, never ahead. */
    public void run(long millis) {
        for (long ran = 0; ran < millis && !processEnded(); ran += STEP_MILLIS) {
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            } catch (ProcessEnd end) {
                // the exit happened on the main thread
            }
            serviceApp();
        }
        if (!processEnded()) {
            shadowOf(Looper.getMainLooper()).idle();
            serviceApp();
        }
    }

    /** Whether the app ended its process (System.exit); the host then runs nothing more of it. */
    private boolean processEnded() {
        if (ProcessEnd.ended() && !events.contains("process ended")) {
            serviceApp(); // what the app started before it exited still goes out
            events.add("process ended");
        }
        return ProcessEnd.ended();
    }

    /** Closes every activity, newest first, as when the user leaves the app. */
    public void finishAll() {
        for (boolean top = true; !stack.isEmpty(); top = false) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            destroySurfaces(controller.get().getWindow().getDecorView());
            close(controller, top);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a frame to the preview callback of the camera the app opened last. */
    public void feed(byte[] frame) {
        Camera camera = HostCamera.lastOpened();
        if (camera != null && !shadowOf(camera).isReleased()) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    public void network(boolean available) {
        ConnectivityManager cm = connectivity();
        Network lost = network;
        if (available) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setActiveNetworkInfo(info);
            network = org.robolectric.shadows.ShadowNetwork.newInstance(++netId);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onAvailable(network);
            }
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onLost(lost);
            }
        }
    }

    public void callState(int state) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, "10086");
    }

    public List<String> played() {
        synchronized (played) {
            return new ArrayList<>(played);
        }
    }

    /** Activities started and finished, in order, and "process ended" once the app calls System.exit. */
    public List<String> events() {
        return events;
    }

    /** Intents the app started that no activity of the app answers, such as the installer's. */
    public List<Intent> foreignIntents() {
        return foreignIntents;
    }

    public List<String> requests() {
        return server.requests();
    }

    /** The visible view tree of the top activity and of the shown dialogs, with their texts. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("activity: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
        if (top != null) {
            dump(top.getWindow().getDecorView(), 1, sb);
        }
        // a dialog shown again (its activity came back to the front) is listed once
        for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                sb.append("dialog:\n");
                dump(dialog.getWindow().getDecorView(), 1, sb);
            }
        }
        return sb.toString();
    }

    /** Every visible text of the screen, in tree order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (String line : screen().split("\n")) {
            int quote = line.indexOf(" \"");
            if (quote >= 0) {
                texts.add(line.substring(quote + 2, line.length() - 1));
            }
        }
        return texts;
    }

    public View find(int id) {
        return top().findViewById(id);
    }

    /** Draws the top activity's window as boxes, colours and texts (the host has no renderer). */
    public void savePng(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setFont(font());
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        paint(root, 0, 0, g);
        g.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    private void launch(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return;
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            foreignIntents.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        events.add("started " + cls.getSimpleName());
        controller.setup();
        connectNetwork();
    }

    /** The top activity is resumed, so it pauses and stops before it is destroyed. */
    private static void close(ActivityController<? extends Activity> controller, boolean top) {
        if (top) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /** Does what Android would do next: answer requests, start and finish activities. */
    private void serviceApp() {
        connectNetwork();
        Activity top = top();
        if (top == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(top);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && handled.add(request)) {
            int[] results = new int[request.requestedPermissions.length];
            if (grantPermissions) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, -1);
            }
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        createSurfaces(top.getWindow().getDecorView());
        drawFrame(top.getWindow().getDecorView());
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Intent started;
            while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                launch(started);
            }
        }
        if (ProcessEnd.ended()) {
            return;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                destroySurfaces(controller.get().getWindow().getDecorView());
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                close(controller, wasTop);
                events.add("finished " + controller.get().getClass().getSimpleName());
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** Creates the content providers the manifest declares, as Android does when the app starts. */
    private void createProviders() {
        try {
            // a new process: FileProvider's static cache of file roots starts empty
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A newly registered network callback hears of the current network, as on Android. */
    private void connectNetwork() {
        ConnectivityManager cm = connectivity();
        if (cm.getActiveNetworkInfo() == null) {
            return;
        }
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (handled.add(callback)) {
                callback.onAvailable(network);
            }
        }
    }

    /** Draws the window as the display does each frame, which moves scrolls and drawer slides on. */
    private static void drawFrame(View root) {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private void createSurfaces(View view) {
        if (view instanceof SurfaceView && view.isShown() && handled.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void destroySurfaces(View view) {
        if (view instanceof SurfaceView && handled.remove(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                destroySurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void dump(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // ids made at run time have no name
            }
        }
        if (view instanceof CompoundButton) {
            sb.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) {
            sb.append(" \"").append(text.toString().replace('\n', '|')).append('"');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1, sb);
            }
        }
    }

    private void paint(View view, int x, int y, Graphics2D g) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        x += view.getLeft() - (view.getParent() instanceof View ? ((View) view.getParent()).getScrollX() : 0);
        y += view.getTop();
        Drawable drawable = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? ((ImageView) view).getDrawable() : view.getBackground();
        boolean preview = view instanceof SurfaceView;
        Integer color = preview ? Integer.valueOf(0xff424242) : color(drawable);
        if (color != null) {
            int alpha = preview ? 255 : (color >>> 24) * drawable.getAlpha() / 255;
            g.setColor(new Color((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, alpha));
            g.fillRect(x, y, view.getWidth(), view.getHeight());
        }
        g.setColor(Color.GRAY);
        g.drawRect(x, y, view.getWidth() - 1, view.getHeight() - 1);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null) {
            g.setColor(Color.BLACK);
            g.drawString(text.toString(), x + 4, y + Math.min(view.getHeight(), 16));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                paint(((ViewGroup) view).getChildAt(i), x, y, g);
            }
        }
    }

    /** The colour of a plain colour or shape drawable, null for other drawables. */
    private static Integer color(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            return ((GradientDrawable) drawable).getColor().getDefaultColor();
        }
        return null;
    }

    /** Android's own fallback font, which Robolectric's runtime ships, so that Chinese shows. */
    private static Font font() {
        try (InputStream in = ShadowMediaPlayer.class.getClassLoader().getResourceAsStream("fonts/DroidSansFallback.ttf")) {
            return Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(14f);
        } catch (IOException | FontFormatException | NullPointerException e) {
            return new Font(Font.SANS_SERIF, Font.PLAIN, 14);
        }
    }

    /** A media source by name: an asset by its name in the resource apk, a file by its path. */
    private String clipName(DataSource dataSource) {
        String source;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            source = (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (source.startsWith("fd@")) {
            String asset = assetOffsets.get(Long.parseLong(source.substring(3)));
            return asset != null ? asset : source;
        }
        return source;
    }

    /** Data offsets of the stored entries of the resource apk, by scanning its local headers. */
    private static Map<Long, String> assetOffsets() {
        Map<Long, String> offsets = new HashMap<>();
        try (RandomAccessFile apk = new RandomAccessFile("target/resources.ap_", "r")) {
            byte[] bytes = new byte[(int) apk.length()];
            apk.readFully(bytes);
            for (int i = 0; i + 30 < bytes.length; i++) {
                if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 3 && bytes[i + 3] == 4) {
                    int nameLength = (bytes[i + 26] & 0xff) | (bytes[i + 27] & 0xff) << 8;
                    int extraLength = (bytes[i + 28] & 0xff) | (bytes[i + 29] & 0xff) << 8;
                    String name = new String(bytes, i + 30, nameLength, "UTF-8");
                    offsets.put((long) i + 30 + nameLength + extraLength, name.replaceFirst("^assets/", ""));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return offsets;
    }
}
