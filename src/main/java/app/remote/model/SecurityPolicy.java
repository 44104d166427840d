package app.remote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the configuration enforces for a repository's content: the files and folders that are
 * pushed to the device and must stay available there (folders are collections).
 */
public class SecurityPolicy implements Serializable {

    private final List<MandatoryFile> mandatoryItems;

    public SecurityPolicy(List<MandatoryFile> mandatoryItems) {
        this.mandatoryItems = new ArrayList<>(mandatoryItems);
    }
}
