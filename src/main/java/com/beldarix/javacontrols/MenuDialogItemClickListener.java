package com.beldarix.javacontrols;

/**
 * Told which row of a menu dialog was tapped.
 */
public interface MenuDialogItemClickListener {
    void onItemClick(int position);
}
