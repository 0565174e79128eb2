package eu.valvolix.web.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;


import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.service.LottoService;

/** Helpers for the account jobs: the drawer, dialogs, and the next start of the app. */
public abstract class AccountTest extends AppTest {

    /** The texts of the drawer's rows, one a line. */
    protected static String drawerText(Activity screen) {
        ListView list = screen.findViewById(R.id.left_drawer);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), text);
        }
        return text.toString();
    }

    /** The message of the dialog that the app showed last, once it shows one. */
    protected static String dialogMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * The next start of the app in a new process: a new LottoService with empty runtime storage,
     * while files and preferences stay; returns the screen the launcher opens.
     */
    protected <T extends Activity> T nextStart(Class<T> expected, Activity... open) {
        // answers of the old process reach it before it ends
        awaitAnswers();
        for (Activity screen : open) {
            screen.finish();
        }
        ReflectionHelpers.setStaticField(BaseActivity.class, "mService", null);
        service = Robolectric.buildService(LottoService.class).create().get();
        startService();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LottoService.class), service.onBind(null));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the old process's requests are gone with it
        }
        return startApp(expected);
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
