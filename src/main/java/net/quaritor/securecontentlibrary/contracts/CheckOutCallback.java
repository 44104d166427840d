package net.quaritor.securecontentlibrary.contracts;

/**
 * A CheckOutListener registered with CheckOutManager through registerCallback.
 */
public interface CheckOutCallback extends CheckOutListener {
}
