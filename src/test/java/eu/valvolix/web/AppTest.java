package eu.valvolix.web;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.LoginActivity;
import eu.valvolix.web.player.PlayerStatusFragment;
import eu.valvolix.web.service.LottoService;
import eu.valvolix.web.splash.SplashActivity;
import lottostub.Gateway;
import lottostub.State;

/**
 * The host's part for job tests: a stand-in gateway on a free port that the app points at, the
 * bound LottoService that a device would hand over, and starting the screens that the app asks
 * for.
 */
public abstract class AppTest {

    protected Gateway gateway;
    protected Application app;
    protected LottoService service;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Start options of the stand-in gateway for this test class. */
    protected String[] gatewayOptions() {
        return new String[0];
    }

    @Before
    public void startHost() throws Exception {
        gateway = Gateway.start(0, gatewayOptions());
        System.setProperty(Settings.LOCAL_SERVER_PROPERTY, gateway.webBaseUrl());
        ReflectionHelpers.setStaticField(BaseActivity.class, "mService", null);
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(LottoService.class).create().get();
        startService();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LottoService.class), service.onBind(null));
    }

    /** The start command that the first screen's startService gives the service on a device (event log, hourly check, push registration). */
    protected void startService() {
        service.onStartCommand(new Intent(app, LottoService.class), 0, 1);
    }

    @After
    public void stopHost() {
        awaitAnswers();
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        awaitAnswers();
        // the next test is a new process: a status answer that comes before its profile screen is up finds no old screen
        PlayerStatusFragment.mHandler = null;
        gateway.stop();
        System.clearProperty(Settings.LOCAL_SERVER_PROPERTY);
    }

    /** Answers still on their way reach their screens in this test, not in the next one. */
    protected static void awaitAnswers() {
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getClass().getName().endsWith("GatewayAPI$DoInBackgroundThread")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from its launcher and returns the home screen it opens. */
    protected <T extends Activity> T startApp(Class<T> expected) {
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        return next(expected);
    }

    /** A fully registered player on the stand-in gateway. */
    protected State.Player newPlayer(String email, String password) {
        synchronized (gateway.state) {
            State.Player player = gateway.state.addPlayer(email, password);
            player.firstName = "Anna";
            player.lastName = "Muster";
            player.address = "Hauptstr. 1";
            player.zipCode = "10115";
            player.city = "Berlin";
            player.birthDate = "1980-05-17";
            player.gender = "F";
            player.cellPhone = "01701234567";
            player.partial = false;
            player.verificationStatus = "UNV";
            player.permissionLevel = "INT";
            return player;
        }
    }

    /** Starts the app and logs in through the login screen; returns the home screen it opens. */
    protected HomeActivity logIn(String email, String password) {
        HomeActivity home = startApp(HomeActivity.class);
        home.startLoginActivity(1);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginButton).performClick();
        return next(HomeActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    /** The user leaves the screen (home button) and comes back to it. */
    protected static void leaveAndReturn(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
    }

    /** The screen is recreated as a rotation does; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T screen) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == screen) {
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError("not started here: " + screen);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Waits for the app to start the given screen, and starts it as the device would. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return launch(expected, started[0]);
    }

    /** Opens the screen's drawer, taps the item with the menu id and lets the drawer close. */
    protected static void drawer(Activity screen, int menuItemId) {
        DrawerLayout layout = screen.findViewById(R.id.drawer_layout);
        ListView list = screen.findViewById(R.id.left_drawer);
        layout.openDrawer(Gravity.START);
        settle(layout);
        DrawerMenuListAdapter adapter = (DrawerMenuListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.menuItemList.get(i).mSlideMenuItemId == menuItemId) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                settle(layout);
                return;
            }
        }
        throw new AssertionError("no drawer item " + menuItemId);
    }

    /** Runs a drawer's or pager's slide: the device's frames would call computeScroll while it moves. */
    protected static void settle(View layout) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    /** Runs the main looper until the condition holds; gateway answers come on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }
}
