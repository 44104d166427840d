package net.quaritor.securecontentlibrary.models;

import net.quaritor.securecontentlibrary.common.Logger;

public class SelectableGroup extends NamedString{

	/**
	 * This flag takes no part in equals or hashCode. Two groups that differ only in selection
	 * therefore compare equal.
	 */
	private boolean selected = false;

	public SelectableGroup(String displayName, String key) {
		super(displayName, key);
	}

	/**
	 * The name shown for the group, which is its display name.
	 */
	public String getName() {
		return getDisplayName();
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Every call writes an info log line. Hashed collections call this often.
	 */
	public boolean equals(Object obj) { 
		//throwing responsibility to super
		Logger.info("throwing responsibility to super");
		return super.equals(obj);
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public int hashCode() {
		//throwing responsibility to super
		Logger.info("throwing responsibility to super");
	    return super.hashCode();
	}
}
