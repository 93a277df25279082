package com.pelrivik.lifeplan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.pelrivik.lifeplan.alarm.AlarmController;
import com.pelrivik.lifeplan.alarm.NotificationHelper;
import com.pelrivik.lifeplan.manager.DBManager;
import com.pelrivik.lifeplan.manager.DataManager;
import com.pelrivik.lifeplan.network.RManager.RetrofitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh app: the process-wide singletons that keep the first context they
 * were given are cleared between tests, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MApp app;

    @Before
    public void setUpApp() {
        app = (MApp) RuntimeEnvironment.getApplication();
        DataManager.getInstance().setContext(app);
        // The home screen's daily call goes to this machine, where nothing listens, unless a test
        // starts the REST stand-in and points the app at it.
        System.setProperty("lifeplan.server_url", "http://localhost:9/");
    }

    @After
    public void resetSingletons() throws Exception {
        app.closeDatabase();
        DataManager.getInstance().setContext(null);
        DataManager.goalData = null;
        DataManager.completeData = null;
        DataManager.selectedCategory = -1;
        clearStatic(NotificationHelper.class, "aInstance");
        clearStatic(AlarmController.class, "aInstance");
        clearStatic(DBManager.class, "instance");
        clearStatic(RetrofitManager.class, "instance");
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Notification, overlay and battery permissions granted, as after the setting guide. */
    protected void grantAllPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** Starts the screen that {@code from} opened last, with the intent it was opened with. */
    protected <T extends Activity> T openNext(Activity from, Class<T> screen) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing was opened from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that opened it. */
    protected void returnResult(Activity from, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(from).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
