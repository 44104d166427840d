/*
 * Callbacks for a favorite label update and a favorite group removal.
 */
package net.quaritor.securecontentlibrary.contracts;

public interface CheckInListener2 {

    void onFavoriteLabelUpdate();

    void onFavoriteGroupRemoved();
}
