package net.quaritor.securecontentlibrary.models;

import java.util.List;

/**
 * Listing result of ContentInfo items and ContentSource sub items. Both are null until set, not
 * empty lists.
 */
public class ContentListResult {

	private List<ContentInfo> items;
	private List<ContentSource> subItems;
	
	public List<ContentInfo> getItems() {
		return items;
	}

	public List<ContentSource> getSubItems() {
		return subItems;
	}
	
	public void setItems(List<ContentInfo> items) {
		this.items = items;
	}

	public void setSubItems(List<ContentSource> subItems) {
		this.subItems = subItems;
	}
}
