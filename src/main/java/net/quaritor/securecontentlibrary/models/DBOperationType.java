/*
 * Database change kinds with int codes 0 to 3, which can be read back from either their name or
 * their code.
 */
package net.quaritor.securecontentlibrary.models;

import org.jetbrains.annotations.NotNull;

public enum DBOperationType {
	
	NO_CHANGE(0),
	INSERT(1),
	UPDATE(2),
	DELETE(3);

	private final int value;
	
	DBOperationType(final int value) {
		this.value = value;
	}
	
	public int toInt() {
		return value;
	}
	
	public static DBOperationType getContentEntityDBOperationType(@NotNull String value) {

		// Matches constant names ignoring case, so "update" gives UPDATE; "no_change" and any
		// unknown text give NO_CHANGE.
		if (INSERT.toString().equalsIgnoreCase(value)) {
			return INSERT;
		} else if (UPDATE.toString().equalsIgnoreCase(value)) {
			return UPDATE;
		} else if (DELETE.toString().equalsIgnoreCase(value)) {
			return DELETE;
		} else {
			return NO_CHANGE;
		}
	}
	
	public static DBOperationType identify(int value) {
		// Codes 1 to 3 map directly; 0 and every other value give NO_CHANGE.
		switch (value) {
		case 1: return INSERT;
		case 2: return UPDATE;
		case 3: return DELETE;
		default: return NO_CHANGE;
        }
	}

	public int getValue() {
		return value;
	}
}
