/*
 * Ordered list of ContentAction2 values without duplicates, built by chaining add calls and read
 * from the front.
 */
package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentActionList implements Serializable{
	private final List<ContentAction2> actions;

	public ContentActionList() {
		actions = new ArrayList<ContentAction2>();
	}

	/**
	 * A duplicate is ignored, but this is still returned, so add(A).add(A) leaves a single A and
	 * the chain continues.
	 */
	public ContentActionList add(ContentAction2 action) {
		if (actions.contains(action))
			return this;

		actions.add(action);
		return this;
	}

	public ContentActionList addAction(ContentAction2 action) {
		return add(action);
	}

	public ContentAction2 getFirstAction() {
		// Null here means the list holds no actions, including after every action has been
		// removed.
		if (actions.isEmpty())
			return null;

		return actions.get(0);
	}
	
	public void remove(ContentAction2 action) {
		actions.remove(action);
	}
}
