package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;



import com.thinkerride.service.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: Robolectric plays Android. It brings up the upgrade server
 * stand-in, points the app at it, creates SqApp, starts the activity that the manifest's launcher
 * intent resolves to, and prints each page that opens as the app routes on.
 * Run: {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        UpgradeServer server = new UpgradeServer();
        AppConfig.baseUrl = server.start(0);
        AppConfig.helpBaseUrl = AppConfig.baseUrl;
        System.out.println("Upgrade server stand-in: " + AppConfig.baseUrl);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        for (int pages = 0; pages < 10 && activity != null; pages++) {
            TextView title = activity.findViewById(R.id.tv_title);
            System.out.println("Page: " + activity.getClass().getSimpleName()
                    + (title != null ? " - " + title.getText() : ""));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }
}
