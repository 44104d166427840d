/*
 * Returns a finished request's ContentRequestContext to the caller.
 */
package net.quaritor.securecontentlibrary.contracts;

import net.quaritor.securecontentlibrary.models.ContentRequestContext;

public interface ResultCallback {
    void onResult(ContentRequestContext params);
}
