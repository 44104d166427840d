/*
 * Helpers for reading WebDAV XML responses with XmlPullParser and for building file and folder
 * models from mandatory-file entries. Every element reader goes through readText, which yields the
 * element text or an empty string, and the typed readers convert that text into booleans, longs or
 * timestamps. The model builders form the full server URL from repository URL, filter path and
 * entry path, and encode it as the item's server address. They also map that URL back to an app
 * path under the filter target with stripRootPath, which supplies the parent path and depth.
 */
package net.quaritor.securecontentlibrary.parser;

import java.io.IOException;

import app.remote.model.MandatoryFile;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.ContentUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.FileFilter;
import net.quaritor.securecontentlibrary.models.FileOperation;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.WebDavStatusCode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResponseParser extends PathParser {

    /**
     * "1" is true; "0" and any other text, including null, are false.
     */
    private boolean parseNumericBoolean(String text) {
        if ("1".equals(text)) {
            return true;
        } else if ("0".equals(text)) {
            return false;
        }
        return false;
    }

    /**
     * Case-sensitive: only lowercase "t" is true.
     */
    private boolean parseCharBoolean(String text) {
        if ("t".equals(text)) {
            return true;
        } else if ("f".equals(text)) {
            return false;
        }
        return false;
    }

    /**
     * readOwnerText, readDisplayText, readPathText and readTagText all return readText's result
     * unchanged.
     */
    public String readOwnerText(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    public String readDisplayText(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    /**
     * Applies the same rule as parseNumericBoolean to the element text, so only "1" is true.
     */
    public boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = readText(parser);
        if ("1".equals(result)) {
            return true;
        } else if ("0".equals(result)) {
            return false;
        }
        return false;
    }

    public long parseDateMillis(String text) {
        return ContentUtils.parseContentModifiedTime(text);
    }

    public long readDateMillis(XmlPullParser parser) throws IOException, XmlPullParserException {
        return ContentUtils.parseContentModifiedTime(readText(parser));
    }

    public String readPathText(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    public String readTagText(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    /**
     * nextText must be called with the parser on a START_TAG. It returns the text, or an empty
     * string for an element with no text, and leaves the parser on the matching END_TAG; it throws
     * XmlPullParserException if the element holds child tags. The null check keeps the result
     * non-null.
     */
    public String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        String text = parser.nextText();
        if (text != null) {
            result = text;
        }
        return result;
    }

    /**
     * A path without "/" is returned whole, since lastIndexOf gives -1, and a trailing "/" gives
     * "".
     */
    public String getNameFromPath(String pathString) {
        return pathString.substring(pathString.lastIndexOf("/") + 1);
    }

    /**
     * The server address is the encoded full URL with one trailing slash removed, while the path
     * fields come from the unencoded URL through stripRootPath.
     */
    public RepoFile parseFileItem(MandatoryFile mandatoryFile, Repository repo) {
        String fullPath = buildFullPath(mandatoryFile, repo);
        String lastPath = encoder.encodeUriPath(fullPath);
        lastPath = lastPath.endsWith("/") ? lastPath.substring(0, lastPath.length() - 1) : lastPath;
        String serverPath = stripRootPath(fullPath, repo);
        String parentPath = getParentPath(serverPath);
        int slashCount = countSlashes(serverPath);
        String name = getNameFromPath(fullPath);
        ContentType contentType = parseContentType(name);
        RepoFile file = new RepoFile(parentPath, lastPath, serverPath, slashCount, name, 0L, contentType, 0L, repo, 0L, -1);
        file.setMandatoryFile(mandatoryFile);
        return file;
    }

    /**
     * Throws NumberFormatException for null or non-numeric text.
     */
    public long parseLongValue(String text) {
        return Long.parseLong(text);
    }

    /**
     * One trailing slash is removed from each of the three parts before joining them with "/". URL
     * "U/", filter "Docs/" and path "f/a.txt" give "U/Docs/f/a.txt"; with an empty filter the
     * result is "U/f/a.txt".
     */
    public String buildFullPath(MandatoryFile mandatoryFile, Repository repo) {
        String lastPath = repo.getUrl();
        if (lastPath.endsWith("/")) {
            lastPath = lastPath.substring(0, lastPath.length() - 1);
        }
        String filterPath = repo.getFilterFromFolder().getFilterPath();
        if (filterPath.endsWith("/")) {
            filterPath = filterPath.substring(0, filterPath.length() - 1);
        }
        String mandatoryPath = mandatoryFile.getPath();
        if (mandatoryPath.endsWith("/")) {
            mandatoryPath = mandatoryPath.substring(0, mandatoryPath.length() - 1);
        }
        if (filterPath.isEmpty()) {
            lastPath = lastPath + "/" + mandatoryPath;
        } else {
            lastPath = lastPath + "/" + filterPath + "/" + mandatoryPath;
        }
        return lastPath;
    }

    /**
     * Here resolveRelativePath yields the full server URL. It is encoded for the server address
     * without trimming a trailing slash, and stripped back to an app path for the path fields.
     */
    public Folder parseFolderItem(MandatoryFile mandatoryFile, Repository repo) {
        String fullPath = resolveRelativePath(mandatoryFile.getPath(), repo);
        String lastPath = encoder.encodeUriPath(fullPath);
        String relativePath = stripRootPath(fullPath, repo);
        String parentPath = getParentPath(relativePath);
        int slashCount = countSlashes(relativePath);
        String name = getNameFromPath(fullPath);
        Folder folder = new Folder(parentPath, lastPath, relativePath, slashCount, name, 0L, 0L, repo);
        folder.setMandatoryFile(mandatoryFile);
        return folder;
    }

    /**
     * Builds an absolute URL: the repository URL and filter path each lose one trailing slash, and
     * a "/" is added before path only when path lacks one. So ("U/", "", "/f") gives "U/f", and
     * ("U", "Docs", "f") gives "U/Docs/f".
     */
    public String resolveRelativePath(String path, Repository repository) {
        String effectiveUrl = repository.getUrl();
        if (effectiveUrl.endsWith("/")) {
            effectiveUrl = effectiveUrl.substring(0, effectiveUrl.length() - 1);
        }
        String filterPath = repository.getFilterFromFolder().getFilterPath();
        if (filterPath.endsWith("/")) {
            filterPath = filterPath.substring(0, filterPath.length() - 1);
        }
        if (filterPath.isEmpty()) {
            if (path.startsWith("/")) {
                path = effectiveUrl + path;
            } else {
                path = effectiveUrl + "/" + path;
            }
        } else {
            if (path.startsWith("/")) {
                path = effectiveUrl + "/" + filterPath + path;
            } else {
                path = effectiveUrl + "/" + filterPath + "/" + path;
            }
        }
        return path;
    }

    /**
     * A flag of "t" or "f", in any case, decides alone and text is ignored; otherwise text must be
     * "1" to be true. ("T", "0") gives true, ("x", "1") gives true and ("x", "yes") gives false.
     */
    public boolean isFlagSet(String flag, String text) {
        if ("f".equalsIgnoreCase(flag) || "t".equalsIgnoreCase(flag)) {
            return "t".equalsIgnoreCase(flag);
        }
        return parseNumericBoolean(text);
    }

    /**
     * Example with effective URL "E", filter "Docs" and target "/T": "E/Docs/f/a.txt" loses "E" to
     * become "/Docs/f/a.txt", loses the leading slash to become "Docs/f/a.txt", and loses "Docs/"
     * to become "f/a.txt". It then becomes "/f/a.txt" and finally "/T/f/a.txt". Both removals
     * replace every literal, case-sensitive occurrence.
     */
    public String stripRootPath(String path, Repository repository) {
        String effectiveUrl = repository.getEffectiveUrl();
        path = path.replace(effectiveUrl, "");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        FileFilter folderFilter = repository.getFilterFromFolder();
        // The length check matters: with an empty filter, replaceable would be "/" and every slash
        // would be removed.
        if (path.contains(folderFilter.getFilterPath()) && folderFilter.getFilterPath().length() > 0) {
            String replaceable = folderFilter.getFilterPath() + "/";
            path = path.replace(replaceable, "");
        }
        path = "/" + path;

        //if the target is not the root then add the target to the path
        if (folderFilter.getTarget().length() > 1) {
            path = folderFilter.getTarget() + path;
        }

        return path;
    }

    /**
     * Builds the app path for a new child called name in the operation's folder. With target "/"
     * this is "/name" in the root or "/a/name" in folder "/a". With target "/T" the root case
     * gives "/T/name", and any other folder gives its path plus "/name".
     */
    public String buildMappingUri(FileOperation operation, String name) {

        StringBuilder builder = new StringBuilder();
        String parentDir;
        String filterPath = operation.getRepo().getFilterFromFolder().getTarget();
        //when target is the root
        if (filterPath.equalsIgnoreCase("/")) {
            //when parent folder(the folder you are trying to add a file to) is root
            if (operation.getFolder().getPath().equalsIgnoreCase("/")) {
                parentDir = builder.append(operation.getFolder().getPath()).append(name).toString();
            } else {
                parentDir = builder.append(operation.getFolder().getPath()).append("/").append(name).toString();
            }
        } else {
            //When target is a sub folder
            //but the parent folder is the root of the target
            if (operation.getFolder().getPath().equalsIgnoreCase("/")) {
                if (filterPath.startsWith("/")) {
                    parentDir = builder.append(filterPath).append(operation.getFolder().getPath()).append(name).toString();
                } else {
                    parentDir = builder.append(filterPath).append(operation.getFolder().getPath()).append(name).toString();
                }
            } else {
                parentDir = builder.append(operation.getFolder().getPath()).append("/").append(name).toString();
            }
        }
        Logger.debug("Collation Request" + operation.getFolder().getServerPath());
        Logger.debug("Mapping Uri" + parentDir);
        return parentDir;
    }

    /**
     * A substring test, so any text containing the OK status code counts, such as a full status
     * line.
     */
    public boolean isStatusOk(String text) {
        return text.contains(WebDavStatusCode.STATUS_CODE_OK.getStatusCode());
    }

    /**
     * Creation times use ContentUtils' creation-time parser, and modification times use its
     * modified-time parser.
     */
    public long parseCreationTime(String text) {
        return ContentUtils.parseContentCreationTime(text);
    }

    public long readCreationTime(XmlPullParser parser) throws IOException, XmlPullParserException {
        return ContentUtils.parseContentCreationTime(readText(parser));
    }
}
