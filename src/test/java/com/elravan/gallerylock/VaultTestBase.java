/*
 * Base class for the Robolectric tests. Before each test it mounts external storage, grants the
 * listed permissions and resets the app's static flags. After each test it destroys every activity
 * it started and waits for worker threads to end. Screens must be started through start to be
 * tracked for teardown and accepted by destroy. click, idle and waitUntil advance the main looper
 * after each action so posted work runs before assertions.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.client.b_2;
import com.elravan.gallerylock.tool.AdHelper;
import com.elravan.gallerylock.tool.PasswordHolder;
import com.elravan.gallerylock.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Shared set-up: mounted storage, the app's static state cleared, started screens destroyed after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestBase {
    /**
     * Granted to the application shadow before every test, so the app's permission checks for
     * camera, storage and accounts pass.
     */
    protected static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};
    protected App app;
    /**
     * Holds the controllers of every activity built by start, used by destroy and by teardown.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void resetState() {
        // Storage is mounted again before each test because a test may set it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Static fields outlive the test instance, so flags, passwords and recorded calls changed
        // by an earlier test are cleared here.
        AppSettings.setBusy(false);
        AppSettings.setFinishPending(false);
        AdHelper.premium = false;
        AdHelper.showAds = true;
        PasswordHolder.password = null;
        b_2.calls.clear();
        b_2.config = null;
    }

    /** Destroys the started screens and lets the app's worker threads end, so none reaches into the next test. */
    @After
    public void destroyScreens() throws InterruptedException {
        for (ActivityController<?> controller : started) destroy(controller.get());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads are named Thread-N, so this waits up to 20 s for each such
            // thread. A thread still running after that is left running.
            if (thread.getName().startsWith("Thread-")) thread.join(20000);
        }
    }

    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : started) {
            // Only tracked activities not yet destroyed go through pause, stop and destroy.
            // Calling destroy in a test and again in teardown therefore has no further effect, and
            // an activity not built by start is ignored.
            if (controller.get() == activity && !activity.isDestroyed()) controller.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start, resume and becoming visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the screen that the activity asked for last. */
    protected Activity startNext(Activity from) throws Exception {
        // Takes the next queued started intent from the shadow, so each intent is consumed once;
        // the intent must name a component class.
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        // Runs main-looper tasks due within the next 100 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, letting fake time and real worker threads go on, until done says yes. */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        // Allows up to 300 rounds of 100 ms fake time plus 20 ms real sleep, that is about 6 s of
        // real waiting and 30 s of fake time, before failing.
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static File storageFile(String path, String content) throws Exception {
        // The path is appended directly to the storage path string and parent folders are created,
        // so nested paths like DCIM/a.jpg work; an existing file is overwritten.
        File file = new File(AppSettings.getStoragePath() + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    protected static boolean shown(View view) {
        // Returns false for a null view, so an absent view counts as hidden.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
