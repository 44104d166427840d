/*
 * Base for parsers: it gives subclasses an injected date converter and search-result store. It
 * also provides a helper that closes an input stream without passing close failures on to the
 * caller.
 */
package net.quaritor.securecontentlibrary.parser;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;

import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.repository.storage.SearchOnServerResultDao;

public abstract class BaseParser {

    @Inject
    protected DateUtils dateConverter;

    @Inject
    protected SearchOnServerResultDao storage;

    protected void closeStream(InputStream inputStream) {

        if (inputStream != null) {
            // A null stream is ignored. A failed close is only logged, so callers never receive
            // the IOException.
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.error("[SearchParser][startParser] : IOException raised" + e);
            }
        }

    }
}
