package net.quaritor.securecontentlibrary.parser.search;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import exceptions.ParserException;
import app.remote.model.Repository;
import net.quaritor.securecontentlibrary.common.Logger;
import net.quaritor.securecontentlibrary.models.ContentEntity;
import net.quaritor.securecontentlibrary.models.RepoFile;
import net.quaritor.securecontentlibrary.models.SearchContext;
import net.quaritor.securecontentlibrary.parser.BaseParser;

/**
 * This class is responsible for providing a basic implementation
 * to read stream and insert into DB.
 */

public abstract class SearchParser extends BaseParser {
  private SearchContext callback;
  /**
   * Must be set through setInputStream before parse. Subclasses close it, so each stream serves
   * one parse.
   */
  protected InputStream responseStream;

  public SearchContext getCallback() {
    return callback;
  }

  /**
   * Inserts the argument file into DB.
   *
   * @param file the file to be inserted in DB
   */
  public void insertEntry(final RepoFile file) {
    // Needs setCallback first. The target repo comes from the callback's criteria, not from the
    // file.
    final List<RepoFile> list = new ArrayList<RepoFile>();
    list.add(file);
    storage.insertSearchResults(list, callback.getCriteria().getQuery());
  }

  /**
   * Insert entries into DB.
   *
   * @param files the files to be inserted in DB
   */
  public void insertEntries(final List<RepoFile> files) {
    storage.insertSearchResults(files, callback.getCriteria().getQuery());
  }

  /**
   * Sets the input stream.
   *
   * @param inputStream the new input stream
   */
  public void setInputStream(final InputStream inputStream) {
    this.responseStream = inputStream;
  }


  /**
   * Notify if a search is complete.
   */
  public void notifyCompletion() {
    // Only logs; nothing else is signalled.
    Logger.debug("[SearchParser][setSearchCompletionCallback]");
  }


  public void setCallback(SearchContext callback) {
    this.callback = callback;
  }

  public abstract List<? extends ContentEntity> parse(Repository requestDetails, boolean shouldInsertInDb)
      throws ParserException;

}
