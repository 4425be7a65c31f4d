package cn.hz.ycqy.wonderlens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.service.GetuiMessageService;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.SignUtil;
import cn.hz.ycqy.wonderlens.widget.camera.CameraHelper;

import com.igexin.sdk.message.GTTransmitMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part, as Android would do it under Robolectric: boots the launcher activity of the manifest, starts each
 * activity the app asks for (and hands results back), answers permission requests as a user who allows them, and
 * lets the main looper run while the app's network threads work. Used by the start runner and by the job tests.
 */
public final class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int shots, toasts;
    private ShadowActivity.PermissionsRequest answered;
    /** What the phone's camera sees: handed to an open camera as its preview frame on each step. */
    private BufferedImage sees;
    /** That picture as the open camera's preview frame, made once per picture and camera. */
    private byte[] seenFrame;
    private Camera seenBy;
    /** The last intent for another app that waits for a result, and the activity that waits. */
    private Intent waiting;
    private Activity waitingActivity;
    /** When set, each screen that comes to the top is drawn and its texts printed (the start runner). */
    public boolean report;

    /** Boots the Application and the MAIN/LAUNCHER activity. */
    public static AppHost launch() throws Exception {
        return launch(false);
    }

    public static AppHost launch(boolean report) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost host = new AppHost();
        host.report = report;
        // frames come as the clock reaches them, as a device's vsync does (not each at once, moving the clock on)
        ShadowChoreographer.setPaused(true);
        readSms();
        Robolectric.setupContentProvider(Media.class, "media");
        // a device with its shared storage mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // as on a device, unbinding does not call onServiceDisconnected (only a dying service does)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // what a bindService(BIND_AUTO_CREATE) reaches: the app binds only its DownloadService
        android.app.Service download = host.service(cn.hz.ycqy.wonderlens.service.DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, download.getClass()), download.onBind(new Intent(app, download.getClass())));
        host.start(launch, -1);
        return host;
    }

    /** Every screen of the app ends, as when its process ends, and the launcher starts it again. */
    public AppHost restart() throws Exception {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            (i == stack.size() - 1 ? stack.get(i).pause().stop() : stack.get(i)).destroy();
        }
        stack.clear();
        requestCodes.clear();
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return this;
    }

    /** Starts an activity of the app as the system would, with int extras where the value is a number. */
    public AppHost open(String activity, String extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (android.content.pm.ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + activity)) {
                intent.setClassName(app, info.name);
            }
        }
        for (String pair : extras.isEmpty() ? new String[0] : extras.split("&")) {
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        start(intent, -1);
        return this;
    }

    /** The activity on top of the stack. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        // singleTask or CLEAR_TOP: the running instance comes to the top and gets the intent
        int launchMode = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).launchMode;
        if (launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    boolean covered = stack.size() > i + 1;
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).get().finish();
                        ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                        requestCodes.remove(requestCodes.size() - 1);
                        above.pause().stop().destroy();
                    }
                    if (covered) {
                        stack.get(i).newIntent(intent).restart().resume();
                    } else {
                        stack.get(i).pause().newIntent(intent).resume();
                    }
                    System.out.println("host> brought " + intent.getComponent().getShortClassName() + " to the top");
                    report("started");
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requestCodes.add(requestCode);
        c.setup();
        idle(ShadowChoreographer.getFrameDelay().toMillis());   // its first frame comes with the next vsync
        System.out.println("host> started " + cls.getSimpleName());
        report("started");
    }

    /** Draws the screen and prints its texts when report is set. */
    public void report(String step) throws Exception {
        if (!report) {
            return;
        }
        idle(0);
        String screen = top() == null ? "none" : top().getClass().getSimpleName();
        System.out.println("screen: " + screen + " -> " + shot(screen + "-" + step));
        for (String text : texts()) {
            System.out.println("  | " + text.replace('\n', ' '));
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            List<String> toast = new ArrayList<>();
            if (ShadowToast.getLatestToast().getView() != null) {
                collect(ShadowToast.getLatestToast().getView(), toast);
            }
            System.out.println("  toast: " + (toast.isEmpty() ? ShadowToast.getTextOfLatestToast() : String.join(" ", toast)));
        }
    }

    /**
     * Runs the main looper for ms milliseconds of its clock, paced by real time while the app's network threads work,
     * following started activities, finished activities and permission requests. Returns early when done says so.
     */
    public AppHost run(long ms, BooleanSupplier done) throws Exception {
        long start = System.currentTimeMillis();
        for (long moved = 0; moved < ms; ) {
            long step = Math.min(ms - moved, System.currentTimeMillis() - start - moved);
            idle(step);
            moved += step;
            follow();
            Camera camera = previewCamera();
            if (sees != null && camera != null) {
                if (seenBy != camera) {
                    seenFrame = frame(camera, sees);
                    seenBy = camera;
                }
                shadowOf(camera).invokePreviewCallback(seenFrame);
            }
            if (done != null && done.getAsBoolean()) {
                return this;
            }
            Thread.sleep(20);
        }
        return this;
    }

    public AppHost run(long ms) throws Exception {
        return run(ms, null);
    }

    /**
     * Moves the main looper's clock on by ms and runs each task that falls due, at its time, for at most a second of
     * real time (then the clock moves to the end).
     */
    private static void idle(long ms) {
        long to = SystemClock.uptimeMillis() + ms;
        frames(to, System.currentTimeMillis() + 1000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, to - SystemClock.uptimeMillis())));
    }

    /** Time passes on the main looper's clock as fast as its tasks run, frame by frame (nothing waits for the network). */
    public AppHost pass(long ms) {
        frames(SystemClock.uptimeMillis() + ms, Long.MAX_VALUE);
        return this;
    }

    /** Moves the main looper's clock on to uptime `to`, a frame at a time, running what falls due, until real time realEnd. */
    private static void frames(long to, long realEnd) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idleFor(Duration.ofMillis(Math.min(16, to - SystemClock.uptimeMillis())));
        } while (SystemClock.uptimeMillis() < to && System.currentTimeMillis() < realEnd);
    }

    private final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();

    /** The running instance of a service of the app, created on first use as Android would. */
    @SuppressWarnings("unchecked")
    public android.app.Service service(Class<? extends android.app.Service> cls) {
        return services.computeIfAbsent(cls.getName(), n -> Robolectric.buildService(cls).create().get());
    }

    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null && started.getComponent() != null) {
            service((Class<? extends android.app.Service>) Class.forName(started.getComponent().getClassName()))
                    .onStartCommand(started, 0, 1);
        }
        Activity top = top();
        if (top == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(top);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] grants = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        }
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (forResult != null) {
            next = forResult.intent;
        }
        if (next != null && next.getComponent() != null) {
            start(next, forResult != null ? forResult.requestCode : -1);
            return;
        }
        if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            boolean waits = forResult != null && forResult.requestCode >= 0;   // startActivity: request code -1
            System.out.println("host> for another app" + (waits ? " (waits for an answer): " : ": ") + describe(next));
            if (waits) {
                waiting = next;
                waitingActivity = top;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                finish(i);
                return;
            }
        }
    }

    private void finish(int index) throws Exception {
        ActivityController<? extends Activity> c = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity done = c.get();
        ShadowActivity shadow = shadowOf(done);
        if (!done.isDestroyed()) {
            c.pause().stop().destroy();
        }
        System.out.println("host> finished " + done.getClass().getSimpleName());
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            below.restart().resume();
            report("back");
        }
    }

    /** Action, data, type and extras of an intent, nested intents too. */
    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(intent.getAction() + " " + intent.getDataString() + " " + intent.getType());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? java.util.Collections.<String>emptySet() : extras.keySet()) {
            Object v = extras.get(key);
            s.append(", ").append(key).append('=').append(v instanceof Intent ? "[" + describe((Intent) v) + "]"
                    : v instanceof Object[] ? java.util.Arrays.deepToString((Object[]) v) : v);
        }
        return s.toString();
    }

    /**
     * The other app answers the intent that waits: with the picture (written where the intent asks, e.g. the camera's
     * or the crop's output, and put in the media store), or cancelled when picture is null.
     */
    public AppHost answer(File picture) throws Exception {
        Intent data = null;
        if (picture != null) {
            Uri output = waiting.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File file = output == null ? picture : Media.file(output);
            Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
            if (output != null) {
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            data = new Intent().setData(Media.add(file));
            if (waiting.getBooleanExtra("return-data", false)) {
                data.putExtra("data", bitmap);
            }
        }
        shadowOf(waitingActivity).receiveResult(waiting, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        waiting = null;
        return this;
    }

    /** The device's media store: the pictures handed to the app, as rows of _id and _data. */
    public static class Media extends ContentProvider {
        private static final List<File> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file);
            return Uri.parse("content://media/external/images/media/" + files.size());
        }

        static File file(Uri uri) {
            return "content".equals(uri.getScheme()) ? files.get(Integer.parseInt(uri.getLastPathSegment()) - 1) : new File(uri.getPath());
        }

        /** MediaStore.scanFile: a file handed to another app (the camera's output) becomes a media item. */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < files.size(); i++) {
                String id = String.valueOf(i + 1), path = files.get(i).getAbsolutePath();
                if (id.equals(uri.getLastPathSegment()) || args != null && path.equals(args[0])) {
                    Object[] row = new Object[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        row[c] = columns[c].equals(MediaStore.Images.ImageColumns._ID) ? id : path;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** From now on the phone's camera sees this picture. */
    public AppHost cameraSees(BufferedImage picture) {
        sees = picture;
        seenBy = null;
        return this;
    }

    /** The camera that the camera screen's CameraHelper opened for the preview, or null. */
    public Camera previewCamera() {
        try {
            CameraHelper helper = top() instanceof MainActivity ? ((MainActivity) top()).u3DManager.cameraHelper : null;
            Field f = CameraHelper.class.getDeclaredField("camera");
            f.setAccessible(true);
            return helper == null ? null : (Camera) f.get(helper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One NV21 preview frame of the camera's preview size showing the picture (BT.601). */
    public static byte[] frame(Camera camera, BufferedImage picture) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(picture, 0, 0, w, h, null);
        g.dispose();
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = scaled.getRGB(x, y);
                int r = rgb >> 16 & 0xff, gr = rgb >> 8 & 0xff, b = rgb & 0xff;
                nv21[y * w + x] = (byte) clamp(((66 * r + 129 * gr + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    nv21[uv] = (byte) clamp(((112 * r - 94 * gr - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) clamp(((-38 * r - 74 * gr + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** The phone's GPS puts the user here (Android's LocationManager, whose fixes the AMap stand-in reports). */
    public static Location location(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return here;
    }

    /** The push service hands the app's GetuiMessageService a payload; a notification it posts is printed. */
    public AppHost push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        GTTransmitMessage message = new GTTransmitMessage();
        message.setPayload(payload.getBytes(StandardCharsets.UTF_8));
        ((GetuiMessageService) service(GetuiMessageService.class)).onReceiveMessageData(app, message);
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("host> notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }
        return this;
    }

    /** The same account logs in on another device, through the stand-in: the app's session there goes stale. */
    public static User login(String phone, String password) {
        return new Retrofit.Builder().baseUrl(standin.Backend.BASE)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build()
                .create(AccountApi.class)
                .login(new RequestBodyBuilder()
                        .put("deviceInfo", DeviceInfo.getInstance().getJsonObject())
                        .put("mobileNumber", phone)
                        .put("password", SignUtil.md5Hex(password))
                        .toBody())
                .compose(LogoUploader.<User>result())
                .toBlocking().single();
    }

    private static final ByteArrayOutputStream SMS = new ByteArrayOutputStream();

    /** The phone's inbox: the stand-in's printed lines are kept too, so the SMS codes it sends can be read. */
    public static synchronized void readSms() {
        if (!(System.out instanceof Inbox)) {
            System.setOut(new Inbox(System.out));
        }
    }

    private static final class Inbox extends PrintStream {
        Inbox(PrintStream out) {
            super(out, true);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (SMS) {
                SMS.write(b, off, len);
            }
            super.write(b, off, len);
        }
    }

    /** The last SMS code sent to phone (a pattern: "\\d+" for any phone), or null. */
    public static String smsCode(String phone) {
        String code = null;
        synchronized (SMS) {
            Matcher m = Pattern.compile("STANDIN SMS " + phone + " (\\d+)").matcher(SMS.toString());
            while (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** The user types the last SMS code their phone got into the field with this id. */
    public AppHost sms(String idName) {
        return type(idName, smsCode("\\d+"));
    }

    /** The user leaves the top screen (home key) and comes back to it. */
    public AppHost pauseAndResume() {
        return leave().comeBack();
    }

    /** The user leaves the top screen (home key). */
    public AppHost leave() {
        stack.get(stack.size() - 1).pause().stop();
        return this;
    }

    /** The user comes back to the top screen that leave() left. */
    public AppHost comeBack() {
        stack.get(stack.size() - 1).restart().resume();
        return this;
    }

    /** The top screen is made anew, as a turn of the phone does: the old one goes before the new one comes. */
    public AppHost recreate() {
        ActivityController<? extends Activity> old = stack.get(stack.size() - 1);
        Bundle state = new Bundle();
        old.pause().saveInstanceState(state).stop().destroy();
        stack.set(stack.size() - 1, Robolectric.buildActivity(old.get().getClass(), old.get().getIntent()).setup(state));
        return this;
    }

    /** The BACK key to the top-most window: a dialog if one shows, else the top activity, else none of the app. */
    public AppHost back() {
        if (windows().isEmpty()) {
            return this;    // no screen of the app shows: the key goes to the home screen
        }
        View root = windows().get(windows().size() - 1);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return this;
    }

    /**
     * The shown view with this id name in any window, top-most first; null when none shows. "id#n" is the n-th of the
     * shown views with that id (e.g. one of the map's markers), from 1.
     */
    public View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int hash = idName.indexOf('#');
        int id = app.getResources().getIdentifier(hash < 0 ? idName : idName.substring(0, hash), "id", app.getPackageName());
        List<View> roots = windows(), found = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
            shown(roots.get(i), id, found);
        }
        int n = hash < 0 ? 1 : Integer.parseInt(idName.substring(hash + 1));
        return found.size() < n ? null : found.get(n - 1);
    }

    /** findViewById that looks past hidden views with the same id (e.g. a fragment below the top one): all of them, top-most first. */
    private static void shown(View v, int id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                shown(g.getChildAt(i), id, found);
            }
        }
    }

    /** The shown text view with exactly this text (line breaks as spaces, as printed) in any window, top-most first; null when none shows. */
    public View findText(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = withText(roots.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().replace('\n', ' '))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown view with this text: its nearest parent that takes clicks, or the list item it is in. */
    public AppHost clickText(String text) {
        View v = findText(text);
        if (v == null) {
            throw new IllegalArgumentException("no shown text " + text + " in " + texts());
        }
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.hasOnClickListeners()) {
                return tap(child);
            }
            if (child.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return this;
            }
        }
        throw new IllegalArgumentException("nothing to tap at " + text);
    }

    public AppHost click(String idName) {
        View v = find(idName);
        if (v == null) {
            throw new IllegalArgumentException("no shown view with id " + idName);
        }
        return tap(v);
    }

    /** A finger's tap: a view that is not shown, not enabled or not clickable does nothing. */
    private AppHost tap(View v) {
        if (v.isShown() && v.isEnabled() && v.isClickable()) {
            v.performClick();
        } else {
            System.out.println("host> the tap does nothing: the view is not shown, not enabled or not clickable");
        }
        return this;
    }

    /** Taps the file input with this id of the shown web page. */
    public AppHost fileInput(String id) {
        List<View> roots = windows();
        View web = null;
        for (int i = roots.size() - 1; i >= 0 && web == null; i--) {
            web = withClass((ViewGroup) roots.get(i), android.webkit.WebView.class);
        }
        ((ScriptWebView) org.robolectric.shadow.api.Shadow.extract(web)).tapFileInput(id);
        return this;
    }

    /** Taps the navigation button of the shown toolbar. */
    public AppHost nav() {
        ViewGroup toolbar = (ViewGroup) find("toolbar");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                tap(toolbar.getChildAt(i));
            }
        }
        return this;
    }

    public AppHost type(String idName, String text) {
        View v = find(idName);
        if (v instanceof ViewGroup) {
            v = withClass((ViewGroup) v, android.widget.EditText.class);  // a compound input: its text field
        }
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("no text field with id " + idName);
        }
        ((TextView) v).setText(text);
        return this;
    }

    private static View withClass(ViewGroup g, Class<?> cls) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            View found = cls.isInstance(c) ? c : c instanceof ViewGroup ? withClass((ViewGroup) c, cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that show on screen now, in every window. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The windows from the top activity's up: its own and the dialogs and popups above it. */
    private List<View> windows() {
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        View decor = top() == null ? null : top().getWindow().getDecorView();
        List<View> roots = new ArrayList<>();
        for (String name : wmg.getViewRootNames()) {
            View v = wmg.getRootView(name);
            if (v == decor) {
                roots.clear();
            }
            // a dialog or popup of a screen below stays below the top screen, however late it shows
            Context owner = v == null ? null : v.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (v != null && v.getVisibility() == View.VISIBLE && v.getWidth() > 0 && (!(owner instanceof Activity) || owner == top())) {
                roots.add(v);
            }
        }
        return roots;
    }

    /** Ends the exit animations of views that have left (a popped fragment's): a device's frames end them, a drawing here has no frame clock. */
    private static void endExitAnimations(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            endExitAnimations(((ViewGroup) v).getChildAt(i));
        }
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).clearDisappearingChildren();
        }
    }

    /** Draws every window into target/screenshots/NN-name.png. */
    public File shot(String name) throws Exception {
        List<View> roots = windows();
        int w = 1, h = 1;
        for (View v : roots) {
            w = Math.max(w, v.getWidth());
            h = Math.max(h, v.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View v : roots) {
            endExitAnimations(v);
            // the frame's drawing time, which view animations (a picture's fade-in) read; here no frame sets it
            org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(v, "mAttachInfo"),
                    "mDrawingTime", SystemClock.uptimeMillis());
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            int save = canvas.save();
            canvas.translate(at[0], at[1]);
            v.draw(canvas);
            canvas.restoreToCount(save);
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", shots++, name));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
