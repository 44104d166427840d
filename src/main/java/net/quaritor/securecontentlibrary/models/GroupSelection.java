/*
 * Pairs a favorite group with whether it is selected; the flag starts false and the group starts
 * null.
 */
package net.quaritor.securecontentlibrary.models;

public class GroupSelection {

	private FavoriteGroup group;
	private boolean selected;

	public FavoriteGroup getGroup() {
		return group;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setGroup(FavoriteGroup group) {
		this.group = group;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
