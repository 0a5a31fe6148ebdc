package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the Android system around the app (inside Robolectric): it starts the app from its
 * launcher intent, starts each activity the app asks for and closes finished ones, answers
 * permission prompts as a user who grants them, delivers alarms when the clock passes their time,
 * and lets a user touch, type, go back, read and photograph the screen. It holds no app logic. Used by the start command and by the tests.
 */
public class Host {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowActivity.PermissionsRequest answered;
    private Toast toastSeen;

    public void launch() {
        // frames come only as time passes (waitFor), so a running animation can't rush the clock
        ShadowChoreographer.setPaused(true);
        // the phone's media store, which Android asks for a content Uri of a file a camera shoots into
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // the phone has Bluetooth LE
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        start(main);
        settle();
    }

    /** Closes every activity and starts the app again from its launcher. */
    public void restart() {
        close();
        launch();
    }

    /** Closes every activity, as when the app's task is removed. */
    public void close() {
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    public Activity top() {
        return stack.peek().get();
    }

    /** Touches the view, or the nearest ancestor that takes touches (a list row). */
    public void click(String id) {
        frame();
        View view = find(id);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
        frame();
    }

    public void type(String id, String text) {
        frame();
        // an EditText, or a TextView the app gave an input type (NewLoginFragment's e-mail line)
        ((TextView) find(id)).setText(text);
        settle();
        frame();
    }

    /** Back goes to the showing dialog (a cancelable one closes), else to the top activity. */
    public void back() {
        frame();
        Window.Callback window = dialog() != null ? dialog() : top();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        frame();
    }

    /**
     * One frame of the screen (layouts; views attach and run what they held), then what it set
     * going. A user acts on a drawn screen, and an action is followed by a frame.
     */
    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        settle();
    }

    /** Lets ms of time pass, on the app's clock and on the real one (for its worker threads). */
    public void waitFor(long ms) throws InterruptedException {
        for (long waited = 0; waited < ms; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Alarms are checked only here, in 100 ms steps, so one is delivered up to 100 ms past
            // its time and never during settle or frame alone; Android delivers an alarm as its
            // time comes, within its own batching.
            alarms();
            settle();
        }
    }

    /** Delivers each alarm whose time the phone's clock (wall or since boot, by its type) has passed. */
    private void alarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            long now = alarm.getType() <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** A finger dragging the view down by half the screen, as a pull-to-refresh is made. */
    public void pull(String id) {
        View view = find(id);
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int step = 1; step <= 20; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x, 10 + step * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, x, 810, 0));
        settle();
    }

    /**
     * The texts on the screen, one "id: text" a line, the showing dialog's first, then a new toast,
     * then the notifications the app has posted (title: text).
     */
    public String texts() {
        StringBuilder out = new StringBuilder("[" + top().getClass().getSimpleName() + "]\n");
        Dialog dialog = dialog();
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), out);
            out.append("[behind the dialog]\n");
        }
        texts(top().getWindow().getDecorView(), out);
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != toastSeen) {
            toastSeen = toast;
            out.append("  (toast): ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("  (notification): ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    public void shot(String file) throws Exception {
        // a window just started is laid out in its first frames
        for (int i = 0; i < 5 && !top().getWindow().getDecorView().isLaidOut(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is drawn centred whatever its gravity or offsets, and without the dim
            // that Android draws behind a dialog by default.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view with that id name; "name#n" is the n-th (from 0) such view, e.g. a list row's. */
    public View find(String name) {
        int nth = name.contains("#") ? Integer.parseInt(name.substring(name.indexOf('#') + 1)) : 0;
        name = name.contains("#") ? name.substring(0, name.indexOf('#')) : name;
        String[] parts = name.split(":");
        int id = parts.length == 2
                ? app.getResources().getIdentifier(parts[1], "id", parts[0])
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = null;
        Dialog dialog = dialog();
        if (dialog != null) {
            view = nth(dialog.getWindow().getDecorView(), id, new int[] {nth});
        }
        if (view == null) {
            view = nth(top().getWindow().getDecorView(), id, new int[] {nth});
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    /** Runs what is due on the main thread, then starts or closes activities as the app asked. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                // The finished activity's result is not passed down, where Android would deliver
                // it to onActivityResult of the activity that started it for a result.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                continue;
            }
            ActivityController<? extends Activity> below = null;
            for (ActivityController<? extends Activity> c : stack) {
                below = c != stack.peek() && c.get().isFinishing() && !c.get().isDestroyed() ? c : below;
            }
            if (below != null) {
                // an activity that finished under the one it started (already stopped)
                stack.remove(below);
                below.destroy();
                continue;
            }
            ShadowActivity.PermissionsRequest request = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
            // Permissions are granted at once with no system dialog, so the activity is not paused
            // and resumed around a prompt as it is on Android.
            if (request != null && request != answered) {
                answered = request;
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                shadowOf(app).grantPermissions(request.requestedPermissions);
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                continue;
            }
            return;
        }
    }

    private void start(Intent intent) {
        // An intent for another app starts nothing here and is only printed, where Android would
        // open the matching app's activity.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            if (portrait(intent)) {
                return;
            }
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("(outside the app: " + intent + ")");
            }
            return;
        }
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (!stack.isEmpty()) {
                stack.peek().stop();
            }
            // Each start pushes a new instance; intent flags such as FLAG_ACTIVITY_CLEAR_TOP and
            // manifest launch modes are not applied as Android applies them.
            stack.push(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera and the crop screen a portrait needs: a picture into EXTRA_OUTPUT, answered OK. */
    private boolean portrait(Intent intent) {
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
        if (!camera && !"com.android.camera.action.CROP".equals(intent.getAction())) {
            return false;
        }
        // For the camera the result is a single-colour picture of fixed size, returned at once,
        // where a camera app saves the shot the user takes.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        if (!camera) {
            picture = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(intent.getData().getPath()),
                    intent.getIntExtra("outputX", 300), intent.getIntExtra("outputY", 300), true);
        }
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent());
        return true;
    }

    /** The phone's media store, as far as Android uses it for the app: a scanned file's content Uri opens that file. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method)) {
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + "/file" + arg));
            }
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath().substring("/file".length())), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Query, getType, insert, delete and update do nothing here and return null or 0, unlike
         * Android's media store, which serves and changes its rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The latest dialog still showing over the top activity. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View nth(View view, int id, int[] left) {
        if (view.getId() == id && left[0]-- == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = nth(((ViewGroup) view).getChildAt(i), id, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "-";
            out.append("  ").append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
