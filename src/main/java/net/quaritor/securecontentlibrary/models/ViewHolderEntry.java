/*
 * Pairs a list position with its item View; the position is 0 and the view is null until their
 * setters are called.
 */
package net.quaritor.securecontentlibrary.models;

import android.view.View;

public class ViewHolderEntry {
    private int position;
    private View itemView;

    public int getPosition() {
        return position;
    }

    public View getItemView() {
        return itemView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }
}
