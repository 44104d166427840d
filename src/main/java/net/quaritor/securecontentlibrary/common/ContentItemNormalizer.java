package net.quaritor.securecontentlibrary.common;

import java.util.List;

import net.quaritor.securecontentlibrary.models.HubApplicationSettings;
import app.remote.model.LoginOption;
import app.remote.model.Repository;

public class ContentItemNormalizer {
    private static final int FLAG_NONE = 0;
    private static final int FLAG_SET = 1;

    private void normalizeFolderPaths(List<Repository> items) {
        for (Repository item : items) {
            // Slashes become apostrophes and the text is split on them, so an apostrophe already
            // in the path also splits. The loop starts at index 1 to skip the piece before the
            // leading slash: "/SHARED docs/q1" becomes "/Shared Docs/Q1".
            String[] split = item.getFilterFromFolder().getTarget().toLowerCase().replaceAll("/", "'").split("'");
            String newPath = "";
            for (int i = FLAG_SET; i < split.length; i++) {
                newPath = newPath + "/" + AppUtils.toTitleCase(split[i]);
            }
            item.getFilterFromFolder().setTarget(newPath);
        }
    }

    private void splitCredentials(List<Repository> items) {
        for (Repository item : items) {
            if (item.getDomain().isEmpty() && item.getLoginOption() == LoginOption.FIXED_CREDENTIALS) {
                String userDomain = item.getUsername();
                final String domain;
                final String user;
                if (userDomain.contains("/")) {
                    // CORP/alice gives domain CORP and user alice, and any further segments are
                    // dropped. In the backslash form, only the first backslash is turned into "/"
                    // before the same split.
                    String[] split = userDomain.split("/");
                    domain = split.length > FLAG_NONE ? split[FLAG_NONE] : "";
                    user = split.length > FLAG_SET ? split[FLAG_SET] : "";
                    item.setDomain(domain);
                    item.setUsername(user);
                } else if (userDomain.contains("\\")) {
                    String[] split = AppUtils.replaceFirstOccurrence(userDomain, "\\", "/").split("/");
                    domain = split.length > FLAG_NONE ? split[FLAG_NONE] : "";
                    user = split.length > FLAG_SET ? split[FLAG_SET] : "";
                    item.setDomain(domain);
                    item.setUsername(user);
                }
            }
        }
    }

    public void normalizeItems(HubApplicationSettings settings) {
        List<Repository> items = settings.getAllEntries();
        splitCredentials(items);
        normalizeFolderPaths(items);
    }
}
