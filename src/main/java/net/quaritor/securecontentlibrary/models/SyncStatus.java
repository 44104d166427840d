/*
 * Records the outcome of a sync as failed and completed flags plus an attempt count, starting at
 * false, false and zero. The setters are independent, so callers keep the flags and the count
 * consistent themselves.
 */
package net.quaritor.securecontentlibrary.models;

public class SyncStatus {
	private boolean failed;
	private boolean completed;
	private int attempts;

	public int getAttempts() {
		return attempts;
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
}
