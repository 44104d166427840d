/*
 * Connection callbacks: connect, disconnect, refresh and clear, plus onResult carrying a
 * ParserException.
 */
package net.quaritor.securecontentlibrary.contracts;

import exceptions.ParserException;

public interface ConnectionListener {
    void onConnect();
    void onDisconnect();
    void onRefresh();
    void onResult(ParserException error);
    void onClear();
}
