package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.WorkerRunnable;

/**
 * Listener for general item actions.
 */
public interface ItemActionListener {
    /**
     * Called when an action is performed on an item.
     *
     * @param item   the item.
     * @param action the action type.
     */
    void onItemAction(WorkerRunnable item, int action);
}
