/*
 * Starts the app in Robolectric, its host here: the agent stand-in (stubs.agent.AgentStandIn)
 * configures it with two repositories (a WebDAV repository and a Nextcloud one, each a
 * WebDavStandIn on loopback over a temporary folder), SplashActivity reads that configuration and
 * opens the login, the login checks the typed credentials against the WebDAV server and opens the
 * content list. Each screen reached is printed: its title and the texts, fields and lists it shows.
 *
 * Run: mvn -q test -Dtest=Starter -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dstarter.password=... to try another password; the WebDAV user is alice / Secret-1)
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.agent.AgentStandIn;
import stubs.webdav.WebDavStandIn;

@RunWith(RobolectricTestRunner.class)
public class Starter {

    private static final long WAIT_MILLIS = 20000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void start() throws Exception {
        File documents = folder.newFolder("documents");
        Files.write(new File(documents, "Welcome.txt").toPath(), "Welcome to the documents".getBytes(StandardCharsets.UTF_8));
        File reports = new File(documents, "Reports");
        reports.mkdirs();
        Files.write(new File(reports, "Q1.txt").toPath(), "First quarter".getBytes(StandardCharsets.UTF_8));
        File team = folder.newFolder("team");
        Files.write(new File(team, "Plan.txt").toPath(), "Team plan".getBytes(StandardCharsets.UTF_8));

        WebDavStandIn webDav = WebDavStandIn.start(documents, "alice", "Secret-1");
        WebDavStandIn nextcloud = WebDavStandIn.start(team, "teamuser", "Team-1");
        try {
            Application application = RuntimeEnvironment.getApplication();
            AgentStandIn.install(application, AgentStandIn.configuration(webDav.url(), nextcloud.url(), "teamuser", "Team-1"));
            System.out.println("Agent stand-in " + AgentStandIn.VERSION + ": WebDAV " + webDav.url()
                    + ", Nextcloud " + nextcloud.url());

            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            print(splash.get());
            Intent next = waitForStartedActivity(application, () -> false);
            if (next == null) {
                print(splash.get());
                return;
            }

            Activity login = Robolectric.buildActivity(activityClass(next), next).setup().get();
            print(login);
            EditText user = login.findViewById(R.id.et_user_app_login);
            EditText password = login.findViewById(R.id.et_password_app_login);
            if (user == null || !login.findViewById(R.id.btn_login_app_login).isShown()) {
                return;
            }
            String typedPassword = System.getProperty("starter.password", "Secret-1");
            System.out.println("-> logging in as alice / " + typedPassword);
            user.setText("alice");
            password.setText(typedPassword);
            login.findViewById(R.id.btn_login_app_login).performClick();
            TextView message = login.findViewById(R.id.tv_authentication_message_app_login);
            next = waitForStartedActivity(application,
                    () -> password.getError() != null || message.getText().length() > 0);
            print(login);
            if (next == null) {
                return;
            }

            Activity contentList = Robolectric.buildActivity(activityClass(next), next).setup().get();
            idleFor(2000);
            print(contentList);
        } finally {
            webDav.stop();
            nextcloud.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Runs the main looper until an activity is started (the background work posts back to it), or
     * until the screen shows that none will be.
     */
    private static Intent waitForStartedActivity(Application application, BooleanSupplier noneComing) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end && !noneComing.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(application).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity.getTitle() != null) {
            System.out.println("   title: " + activity.getTitle());
        }
        if (activity.getActionBar() != null && activity.getActionBar().getTitle() != null) {
            System.out.println("   action bar: " + activity.getActionBar().getTitle());
        }
        List<String> lines = new ArrayList<>();
        describe(activity.getWindow().getDecorView(), lines);
        for (String line : lines) {
            System.out.println("   " + line);
        }
    }

    private static void describe(View view, List<String> lines) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            lines.add("list" + (view.isShown() ? "" : " (hidden)") + ", " + count + " entries:");
            for (int i = 0; i < count; i++) {
                List<String> item = new ArrayList<>();
                texts(adapter.getView(i, null, list), item);
                lines.add("  - " + String.join(" | ", item));
            }
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            lines.add("field [" + field.getHint() + "]: \"" + field.getText() + "\""
                    + (field.isEnabled() ? "" : " (locked)") + (field.getError() != null ? "  error: " + field.getError() : ""));
        } else if (view instanceof ProgressBar) {
            lines.add("progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
        } else if (view instanceof CheckBox) {
            CheckBox box = (CheckBox) view;
            lines.add("checkbox [" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
        } else if (view instanceof Button) {
            lines.add("button <" + ((Button) view).getText() + ">");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                lines.add("text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), lines);
            }
        }
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
    }
}
