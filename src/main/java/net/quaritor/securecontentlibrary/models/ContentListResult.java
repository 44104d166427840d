/*
 * Holds one listing split in two: setItems fills getFiles and setSubItems fills getFolders, and
 * both return null until set.
 */
package net.quaritor.securecontentlibrary.models;

import java.util.List;

public class ContentListResult {

	private List<RepoFile> items;
	private List<Folder> subItems;
	
	public List<RepoFile> getFiles() {
		return items;
	}

	public List<Folder> getFolders() {
		return subItems;
	}
	
	public void setItems(List<RepoFile> items) {
		this.items = items;
	}

	public void setSubItems(List<Folder> subItems) {
		this.subItems = subItems;
	}
}
