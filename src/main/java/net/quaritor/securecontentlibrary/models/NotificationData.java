/*
 * Gathers the data for one notification: its id, icon id, title, text, ticker, the Intent to
 * launch and four behaviour flags. It only stores values, and every field stays zero, null or
 * false until its setter runs.
 */
package net.quaritor.securecontentlibrary.models;

import android.content.Intent;

public class NotificationData {
	
	/**
	 * Defaults to 0 until setNotificationId is called; nothing checks that two notifications use
	 * different ids.
	 */
	private int notificationId;
	private int iconId;
	private String title;
	private String text;
	/**
	 * Typed as CharSequence, unlike title and text, so spanned text passes through unchanged.
	 */
	private CharSequence ticker;
	private Intent intent;
	private boolean autoCancel;
	private boolean ongoing;
	/**
	 * Stored separately from ongoing and autoCancel; no combination of the flags is rejected.
	 */
	private boolean persistent;
	private boolean vibrate;
		
	public int getIconId() {
		return iconId;
	}
	
	public int getNotificationId() {
		return notificationId;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getText() {
		return text;
	}

	public CharSequence getTicker() {
		return ticker;
	}

	public String getTitle() {
		return title;
	}

	public boolean isAutoCancel() {
		return autoCancel;
	}

	public boolean isOngoing() {
		return ongoing;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public boolean isVibrate() {
		return vibrate;
	}
	
	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}

	public void setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	
	public void setNotificationId(int id) {
		this.notificationId = id;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
	
	public void setTicker(CharSequence ticker) {
		this.ticker = ticker;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
