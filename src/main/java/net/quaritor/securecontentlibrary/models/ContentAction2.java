/*
 * Actions that ContentActionList collects, each kept there at most once, in insertion order.
 */
package net.quaritor.securecontentlibrary.models;

public enum ContentAction2 {
	BLOCK_USER,
	CLEAR_TABLES,
	CLEAR_PREFERENCES,
	DELETE_DOWNLOADS,
	LAUNCH_ERROR_SCREEN,
	KILL_PROCESS,
    CLEAR_SOS_KEYWORD

}
