package net.quaritor.securecontentlibrary.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import net.quaritor.hub.R;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class NewContentProbe {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
    static void dump(ListView content) {
        ListAdapter a = content.getAdapter();
        System.out.println("PROBE adapter " + a + " count " + (a == null ? -1 : a.getCount()));
        for (int i = 0; a != null && i < a.getCount(); i++) {
            System.out.println("PROBE item " + i + " " + a.getItem(i));
        }
    }
    public static void run(TemporaryFolder folder) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        LibraryHost host = LibraryHost.create(folder);
        host.configure(xml -> xml.replace("<AllowCreateNewFileFolder>false", "<AllowCreateNewFileFolder>true"));
        java.nio.file.Files.write(new java.io.File(host.documents, "A.txt").toPath(), LibraryHost.text("a"));
        host.signIn();
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, host.contentList).setup().get();
        idle();
        ListView content = list.findViewById(android.R.id.list);
        dump(content);
        content.performItemClick(content.getAdapter().getView(1, null, content), 1, 1);
        idle(); Thread.sleep(1500); idle();
        dump(content);
        list.findViewById(R.id.fabCreateNewContent).performClick();
        idle();
        list.findViewById(R.id.viewContentCreationOptionPort).findViewById(R.id.optionCreateNewWord).performClick();
        idle();
        android.content.Intent viewerIntent = shadowOf(host.application).getNextStartedActivity();
        System.out.println("PROBE viewer " + viewerIntent + " " + viewerIntent.getExtras() + " " + viewerIntent.getData());
        org.robolectric.android.controller.ActivityController<net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer> vc =
            Robolectric.buildActivity(net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer.class, viewerIntent).setup();
        net.quaritor.securecontentlibrary.ue2fileviewer.PicselViewer viewer = vc.get();
        LibraryHost.waitUntil(() -> viewer.findViewById(R.id.btnMenuHeader) != null);
        viewer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_A));
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.btnMenuHeader).performClick();
        LibraryHost.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before);
        idle();
        ListView menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) System.out.println("PROBE menu " + i + " " + ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menu_item_text)).getText() + " " + menu.getAdapter().isEnabled(i));
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        idle();
        ShadowActivity.IntentForResult saveAs = shadowOf(viewer).getNextStartedActivityForResult();
        System.out.println("PROBE saveAs " + saveAs.intent.getExtras());
        SaveAsActivity saveAsScreen = Robolectric.buildActivity(SaveAsActivity.class, saveAs.intent).setup().get();
        System.out.println("PROBE saveAs repo " + ((TextView) saveAsScreen.findViewById(R.id.repo_selection_tv)).getText() + " path " + ((TextView) saveAsScreen.findViewById(R.id.file_path_tv)).getText());
        saveAsScreen.findViewById(R.id.repo_selection_container).performClick();
        ListView repos = saveAsScreen.findViewById(R.id.content_RV);
        for (int i = 0; i < repos.getAdapter().getCount(); i++) System.out.println("PROBE repo " + i + " " + repos.getAdapter().getItem(i));
        repos.performItemClick(null, 0, 0);
        System.out.println("PROBE saveAs repo " + ((TextView) saveAsScreen.findViewById(R.id.repo_selection_tv)).getText() + " path " + ((TextView) saveAsScreen.findViewById(R.id.file_path_tv)).getText());
        ((EditText) saveAsScreen.findViewById(R.id.file_name_et)).setText("Minutes");
        saveAsScreen.findViewById(R.id.save_btn).performClick();
        LibraryHost.waitUntil(() -> shadowOf(saveAsScreen).getResultIntent() != null || ShadowToast.getTextOfLatestToast() != null);
        System.out.println("PROBE result " + shadowOf(saveAsScreen).getResultCode() + " toast " + ShadowToast.getTextOfLatestToast());
        shadowOf(viewer).receiveResult(saveAs.intent, Activity.RESULT_OK, shadowOf(saveAsScreen).getResultIntent());
        idle();
        java.io.File onServer = new java.io.File(host.documents, "Minutes.docx");
        try { LibraryHost.waitUntil(onServer::exists); } catch (Throwable t) { System.out.println("PROBE no file " + t); }
        Thread.sleep(1000); idle();
        System.out.println("PROBE server " + java.util.Arrays.toString(host.documents.list()) + " toast " + ShadowToast.getTextOfLatestToast());
        host.stop();
    }
}
