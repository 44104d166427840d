/*
 * Parses a WebDAV multistatus XML response with SAX and hands each accepted entry to a FileReader
 * sink as a RepoFile or a Folder. startElement clears the shared text buffer at each recognized
 * tag; at a response start it also counts the response and resets the per-response fields.
 * characters appends text, and endElement copies the buffer into the field that matches the
 * closing tag. When a response closes, populateNode derives the mapping path, depth, parent and
 * collection flag, shouldStore decides whether to keep the node, and storeNode builds the model
 * and calls the sink during parsing. responseCount is never reset, so it counts every response
 * this instance has parsed.
 */
package net.quaritor.securecontentlibrary.parser.collation;

import net.quaritor.securecontentlibrary.common.DateUtils;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.contracts.FileReader;
import net.quaritor.securecontentlibrary.models.ContentType;
import net.quaritor.securecontentlibrary.models.FileOperation;
import net.quaritor.securecontentlibrary.models.Folder;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.parser.XmlResponseParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that parses a WebDAV collation response and passes the files and folders found to a sink.
 */
public class WebDavCollationParser extends DefaultHandler {

  /**
   * Built from the display name under the session's repository; depth and parentId are both
   * derived from it in populateNode.
   */
  private String mappingPath;
  private ContentType nodeType;
  private int depth;
  private String parentId;
  private String href;
  private long contentLength;
  private long creationDate;
  private long modifiedDate;
  /**
   * Becomes true when the first propstat closes and stays true until the next response start, so
   * statusText keeps only a status read before then.
   */
  private boolean inPropstat;
  private String collectionText;
  private String folderText;
  private String lengthText;
  /**
   * Counts every response start over the instance's lifetime. shouldStore uses it to skip the
   * first response when that response is a collection.
   */
  private int responseCount;
  private boolean collection;
  /**
   * Holds the text gathered since the last recognized start tag: startElement clears it,
   * characters appends to it and endElement reads it.
   */
  private String textBuffer;
  private String statusText;
  private String displayName;

  private final XmlResponseParser parserHelper;
  private final FileOperation sessionInfo;
  private final FileReader sink;
  private final DateUtils dateParser;
  /**
   * Resolved once from the session in the constructor and set on every file handed to the sink.
   */
  private final int folderRepositoryId;

  /**
   * Tags are compared with qName using equalsIgnoreCase, so the "D:" prefix must appear literally,
   * in any case; an element with another prefix is not recognized.
   */
  private static final String DISPLAY_NAME_TAG = "D:displayname";
  private static final String CONTENT_LENGTH_TAG = "D:getcontentlength";
  private static final String LAST_MODIFIED_TAG = "D:getlastmodified";
  private static final String CREATION_DATE_TAG = "D:creationdate";
  private static final String STATUS_TAG = "D:status";
  private static final String IS_COLLECTION_TAG = "D:iscollection";
  private static final String IS_FOLDER_TAG = "D:isFolder";
  private static final String RESPONSE_TAG = "D:response";
  private static final String PROPSTAT_TAG = "D:propstat";
  private static final String HREF_TAG = "D:href";


  /**
   * Instantiates a new Web dav collation parser.
   *
   * @param parserHelper the parser helper
   * @param sessionInfo the session info
   * @param sink        the sink receiving the parsed files and folders
   * @param dateParser  the date parser
   */
  public WebDavCollationParser(final XmlResponseParser parserHelper, final FileOperation sessionInfo,
                               final FileReader sink, final DateUtils dateParser) {
    textBuffer = "";
    this.parserHelper = parserHelper;
    this.sessionInfo = sessionInfo;
    this.sink = sink;
    this.dateParser = dateParser;
    this.folderRepositoryId = parserHelper.getFolderRepositoryId(sessionInfo);
  }

  /**
   * Populate the values in node required for the file.
   */
  private void populateNode() {

    // Nothing is derived unless the status passes the helper's OK check; otherwise the fields keep
    // the values set by resetFields.
    if (parserHelper.isStatusOk(statusText)) {
      mappingPath = parserHelper.buildMappingUri(sessionInfo, displayName);
      nodeType = parserHelper.parseContentType(displayName);
      depth = parserHelper.countSlashes(mappingPath);
      parentId = parserHelper.getParentPath(mappingPath);
      collection = parserHelper.isFlagSet(folderText, collectionText);
      if (collection) {
        // Collections get a trailing slash, e.g. "/dav/Docs" becomes "/dav/Docs/"; an href already
        // ending in "/" is left unchanged.
        if (!href.endsWith("/")) {
          href = href + "/";
        }
      } else {
        // Only non-collections get a parsed length; for a folder contentLength stays at the 0 set
        // by resetFields.
        contentLength = parserHelper.parseLongValue(lengthText);
      }
    }
  }


  /**
   * Reset the storage objects.
   */
  private void resetFields() {
    // Called at every response start. collection is not cleared here, but it is read only after a
    // status check under which populateNode has just assigned it.
    contentLength = 0;
    depth = 0;
    modifiedDate = 0;
    creationDate = 0;
    inPropstat = false;
    parentId = "";
    href = "";
    mappingPath = "";
    displayName = "";
    nodeType = ContentType.NOTRECOGNIZED;
    statusText = "";
    folderText = "";
    collectionText = "";
    lengthText = "";
  }


  /**
   * Passes the current node to the sink as a file.
   */
  private void insertFile() throws InterruptedException {
    // folderRepositoryId is set only on files, never on folders.
    final RepoFile repoFile = new RepoFile(parentId, href, mappingPath, depth, displayName, modifiedDate, nodeType,
        creationDate, sessionInfo.getRepo(), contentLength, -1);
    repoFile.setFolderRepositoryId(folderRepositoryId);
    Logger.debug(
        "[WebDavCollationSAXParser][insertFileInDB] Inserting File :" + repoFile.toString());
    sink.onFileRead(repoFile);
  }

  /**
   * Passes the current node to the sink as a folder.
   */
  private void insertFolder() throws InterruptedException {
    final Folder folder = new Folder(parentId, href, mappingPath, depth, displayName, modifiedDate, creationDate,
        sessionInfo.getRepo());
    Logger.debug(
        "[WebDavCollationSAXParser][insertFolderInDB] Inserting Folder :" + folder.toString());
    sink.onFolderRead(folder);
  }

  /**
   * Runs the shouldStore check again itself, so it drops nodes that fail the status or filter
   * checks even when called directly. If handing over the node is interrupted, the error is logged
   * and the thread's interrupt flag is set again so callers can still see it.
   */
  private void storeNode() {
    if (shouldStore()) {
      try {
        // A collection whose mappingPath equals the filter target is handed over as a file, not as a
        // folder.
        if (collection && isNotRoot(mappingPath)) {
          insertFolder();
        } else {
          insertFile();
        }
      } catch (InterruptedException e) {
        Logger.error("Interrupted Exception while inserting node in DB");
        Thread.currentThread().interrupt();
      }
    }
  }

  private boolean isNotRoot(String newEntryPath) {
    return !newEntryPath.equals(sessionInfo.getRepo().getFilterFromFolder().getTarget());
  }

  /**
   * Trace: a status that fails isStatusOk gives false. A collection in the first response gives
   * false; in later responses it is kept when the helper's isNotRoot accepts its mapping path. A
   * file is kept when isFilteredEntry accepts its display name and href.
   */
  private boolean shouldStore() {
    boolean storeNode = false;
    if (parserHelper.isStatusOk(statusText)) {
      if (collection) {
        boolean isNewEntry = parserHelper.isNotRoot(mappingPath, sessionInfo);
        if (responseCount != 1) {
          storeNode = isNewEntry;
        }
      } else {
        storeNode = parserHelper.isFilteredEntry(displayName, sessionInfo, href);
      }
    }
    return storeNode;
  }

  @Override
  public void characters(final char[] ch, final int start, final int length) throws SAXException {
    super.characters(ch, start, length);
    // A SAX parser may deliver one text node in several chunks, so each chunk is appended instead
    // of replacing the buffer.
    textBuffer = textBuffer + new String(ch, start, length);
  }

  @Override
  public void endElement(final String uri, final String localName, final String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    if (RESPONSE_TAG.equalsIgnoreCase(qName)) {
      // populateNode has to run first, because shouldStore reads the collection flag and the
      // mapping path that it sets.
      populateNode();
      if (shouldStore()) {
        storeNode();
      }
    } else if (PROPSTAT_TAG.equalsIgnoreCase(qName)) {
      // Marks the first propstat as closed, so any later D:status in the same response is ignored;
      // a 200 propstat followed by a 404 propstat leaves statusText holding the 200 line.
      inPropstat = true;
      textBuffer = "";
    } else if (HREF_TAG.equalsIgnoreCase(qName)) {
      href = textBuffer;
    } else if (DISPLAY_NAME_TAG.equalsIgnoreCase(qName)) {
      displayName = textBuffer;
    } else if (CONTENT_LENGTH_TAG.equalsIgnoreCase(qName)) {
      lengthText = textBuffer;
    } else if (LAST_MODIFIED_TAG.equalsIgnoreCase(qName)) {
      // Each date becomes a long as soon as its element closes; the two date tags use different
      // format types.
      modifiedDate = dateParser.parseDate(DateUtils.DateFormatType.WEBDAV_MODIFED_DATE, textBuffer);
    } else if (CREATION_DATE_TAG.equalsIgnoreCase(qName)) {
      creationDate = dateParser.parseDate(DateUtils.DateFormatType.WEBDAV_CREATION_DATE, textBuffer);
    } else if (STATUS_TAG.equalsIgnoreCase(qName)) {
      if (!inPropstat) {
        statusText = textBuffer;
      }
    } else if (IS_COLLECTION_TAG.equalsIgnoreCase(qName)) {
      collectionText = textBuffer;
    } else if (IS_FOLDER_TAG.equalsIgnoreCase(qName)) {
      folderText = textBuffer;
    }
  }

  @Override
  public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
      throws SAXException {
    super.startElement(uri, localName, qName, attributes);
    if (RESPONSE_TAG.equalsIgnoreCase(qName)) {
      // A new response starts: the counter goes up and the previous response's fields are wiped
      // before any of its child values arrive.
      responseCount++;
      resetFields();
      textBuffer = "";
    } else if (PROPSTAT_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    } else if (HREF_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    } else if (DISPLAY_NAME_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    } else if (CONTENT_LENGTH_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    } else if (CREATION_DATE_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    } else if (LAST_MODIFIED_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    } else if (STATUS_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    } else if (IS_COLLECTION_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    } else if (IS_FOLDER_TAG.equalsIgnoreCase(qName)) {
      textBuffer = "";
    }
  }


}
