/*
 * Checks the support-information path end to end: the host starts the library with no files, a
 * drawer tap opens help, help's support row opens the support screen, and that screen shows the
 * contact the agent supplied. Each screen is built from the intent that the previous screen
 * started, taken in turn from the host. Clicking the number must then start a call intent, and
 * clicking the address must start a send intent, each again read as the next started activity.
 */
package net.quaritor.securecontentlibrary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.util.Collections;

import net.quaritor.hub.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Help and support, opened from the drawer, shows the support contact the agent hands over; a
 * tap on the number calls it, a tap on the address writes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportInformationActivityTest {

    /**
     * The host rule starts the library for each test and hands out the intents that the screens
     * start, in the order they were started.
     */
    @Rule
    public final LibraryHost host = new LibraryHost();

    @Test
    public void showsTheAgentsSupportContactAndCallsOrWritesToIt() throws Exception {
        // An empty file map is enough here because only the support contact is checked.
        host.start(Collections.emptyMap());
        ContentListActivity list = host.screen;
        // The drawer tap starts help, and the next line builds HelpSupportActivity from that
        // started intent, so nothing else may start an activity in between.
        Drawer.tap(list, -2);
        // `setup()` drives the activity through create, start and resume, so its views exist
        // before `findViewById`.
        HelpSupportActivity help = Robolectric.buildActivity(HelpSupportActivity.class, host.nextStartedActivity()).setup().get();
        help.findViewById(R.id.support).performClick();
        SupportInformationActivity support = Robolectric.buildActivity(SupportInformationActivity.class,
                host.nextStartedActivity()).setup().get();

        // The three fields must show the contact exactly as the agent handed it over, with no
        // reformatting of the number or the address.
        assertEquals("Quaritor IT Service Desk", text(support, R.id.full_name));
        assertEquals("+1 555 0100", text(support, R.id.support_contact_number));
        assertEquals("servicedesk@example.com", text(support, R.id.support_contact_emailid));

        // Telephony is reported as present before the tap, so the number tap is expected to start
        // a direct call.
        shadowOf(host.application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        support.findViewById(R.id.support_contact_number).performClick();
        // The number travels in a tel: URI, so the scheme-specific part is the number exactly as
        // shown, spaces and plus sign included.
        Intent call = host.nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+1 555 0100", call.getData().getSchemeSpecificPart());

        support.findViewById(R.id.support_contact_emailid).performClick();
        Intent mail = host.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address goes in the send intent's email extra as a one-element array, which is why
        // an array comparison is used.
        assertArrayEquals(new String[]{"servicedesk@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Reads a TextView's shown text as a String, so the assertions compare plain strings rather
     * than CharSequence objects.
     */
    private static String text(SupportInformationActivity support, int id) {
        return ((TextView) support.findViewById(id)).getText().toString();
    }
}
