package net.quaritor.securecontentlibrary.helper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;

import net.quaritor.hub.R;
import net.quaritor.securecontentlibrary.activities.ContentListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewContentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void explore() throws Exception {
        net.quaritor.securecontentlibrary.activities.NewContentProbe.run(folder);
    }
}
