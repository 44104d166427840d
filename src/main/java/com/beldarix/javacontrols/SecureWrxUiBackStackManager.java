package com.beldarix.javacontrols;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The viewer's UI states that back should leave first, newest on top.
 */
public final class SecureWrxUiBackStackManager {

    public enum UiState {
        SLIDE_SHOW_MODE
    }

    private static final SecureWrxUiBackStackManager INSTANCE = new SecureWrxUiBackStackManager();
    private final Deque<UiState> states = new ArrayDeque<>();

    private SecureWrxUiBackStackManager() {
    }

    public static SecureWrxUiBackStackManager getInstance() {
        return INSTANCE;
    }

    public void push(UiState state) {
        states.push(state);
    }

    /**
     * The newest state, or null when there is none.
     */
    public UiState viewTop() {
        return states.peek();
    }

    public UiState popTop() {
        return states.poll();
    }
}
