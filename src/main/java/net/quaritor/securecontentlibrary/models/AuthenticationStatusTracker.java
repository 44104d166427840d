/*
 * Tracks a per-repository authentication pass. addEntry records each Repository as a StatusEntry
 * at AUTHENTICATION_STARTED, and callers later update each entry's stage, result and failure, read
 * the source folder and listener, and set the finished flag. The entry list is created lazily by
 * either addEntry or getStatusEntries, so neither of them ever works on null.
 */
package net.quaritor.securecontentlibrary.models;

import java.util.ArrayList;
import java.util.List;
import errors.ContentFetchError;
import exceptions.ParserException;
import net.quaritor.securecontentlibrary.contracts.ContentListener;
import app.remote.model.Repository;

public class AuthenticationStatusTracker {
	
	public enum ProgressStage {
		AUTHENTICATION_STARTED,
		AUTHENTICATION_FAILED,
		AUTHENTICATION_SUCCESS,
		COLLATION_STARTED,
		COLLATION_SUCCESS,
		COLLATION_FAILED
	}
	
	private Folder source;
	private List<StatusEntry> statusEntries;
	private boolean finished;
	private ContentListener authenticator;

	/**
	 * Adding the same Repository twice gives two separate entries, because nothing here removes
	 * duplicates.
	 */
	public void addEntry(Repository entity) {
		if(statusEntries == null) {
			statusEntries = new ArrayList<>();
		}
		
		StatusEntry entry = new StatusEntry();
		entry.setEntity(entity);
		entry.setStage(ProgressStage.AUTHENTICATION_STARTED);
		
		statusEntries.add(entry);
	}
	
	public ContentListener getAuthenticator() {
		return authenticator;
	}
	
	public Folder getSource() {
		return source;
	}

	/**
	 * Returns the tracker's own list rather than a copy, so a caller's additions or removals show
	 * up in later reads and in addEntry's list.
	 */
	public List<StatusEntry> getStatusEntries() {
		
		if(statusEntries == null) {
			statusEntries = new ArrayList<>();
		}
		
		return statusEntries;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setAuthenticator(ContentListener authenticator) {
		this.authenticator = authenticator;
	}
	
	public void setSource(Folder source) {
		this.source = source;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * As an inner class, each entry belongs to an enclosing tracker instance; addEntry is where
	 * the shown code creates them, and it sets only the entity and starting stage.
	 */
	public class StatusEntry {
		
		private ParserException result;
		private ContentFetchError failure;
		private ProgressStage stage;
		private Repository entity;
		
		public ContentFetchError getFailure() {
			return failure;
		}
		
		public ParserException getResult() {
			return result;
		}

		public ProgressStage getStage() {
			return stage;
		}

		public Repository getEntity() {
			return entity;
		}

		public void setFailure(ContentFetchError failure) {
			this.failure = failure;
		}

		public void setResult(ParserException result) {
			this.result = result;
		}

		public void setStage(ProgressStage stage) {
			this.stage = stage;
		}

		public void setEntity(Repository entity) {
			this.entity = entity;
		}
	}
}
