package net.quaritor.securecontentlibrary.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.quaritor.hub.R;

/**
 * The navigation drawer of a screen, opened with the action bar's drawer button. Its rows are,
 * from the top: the user, My Library, mandatory files, favorites, transfers, one row per
 * repository, settings, help and support, log out.
 */
final class Drawer {

    static final int FAVORITES = 3;

    private Drawer() {
    }

    /**
     * Opens the drawer and returns its row at the position, laid out as on a tall screen.
     */
    static View row(NavigationDrawerActivity screen, int position) {
        RecyclerView drawer = screen.findViewById(R.id.recyclerViewDrawer);
        if (!screen.getDrawerLayout().isDrawerOpen(drawer)) {
            screen.findViewById(R.id.drawerImgBtn).performClick();
            // the drawer slides in on drawing, which Robolectric does not do: put it in place
            screen.getDrawerLayout().openDrawer(drawer, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        layOut(drawer);
        return drawer.getLayoutManager().findViewByPosition(position < 0 ? drawer.getAdapter().getItemCount() + position : position);
    }

    /**
     * Taps a row; a negative position counts from the bottom (-1 is log out, -2 help and support).
     */
    static void tap(NavigationDrawerActivity screen, int position) {
        row(screen, position).findViewById(R.id.itemBlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }
}
