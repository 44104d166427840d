/*
 * Holds a request digest value together with the time it was stored and how many seconds it stays
 * valid. Nothing here checks whether it has expired, so callers compare these fields themselves.
 */
package net.quaritor.securecontentlibrary.models;

public class DigestProperties{
	
	/**
	 * Zero until setDigestInsertedTime is called; its unit is whatever the caller stores.
	 */
	private long digestInsertedTime;
	/**
	 * Zero until set, and a zero value is stored like any other.
	 */
	private long timeOutSeconds;
	private String requestDigestValue;
	
	public long getDigestInsertedTime() {
		return digestInsertedTime;
	}
	
	public String getRequestDigestValue() {
		return requestDigestValue;
	}
	
	public long getTimeOutSeconds() {
		return timeOutSeconds;
	}

	public void setDigestInsertedTime(long digestInsertedTime) {
		this.digestInsertedTime = digestInsertedTime;
	}

	public void setRequestDigestValue(String requestDigestValue) {
		this.requestDigestValue = requestDigestValue;
	}

	public void setTimeOutSeconds(long timeOutSeconds) {
		this.timeOutSeconds = timeOutSeconds;
	}

	@Override
	public String toString() {
		return "DigestProperties{" +
				"timeOutSeconds=" + timeOutSeconds +
				", requestDigestValue='" + requestDigestValue + '\'' +
				", digestInsertedTime=" + digestInsertedTime +
				'}';
	}
}
