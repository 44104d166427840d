package app.config;

import app.remote.model.Repository;

/**
 * Reads the repository elements of the configuration XML that ConfigXmlParser has no branch for:
 * "hidden" and "secure" (true or false, any case), which set the repository's flags of the same
 * names. The parser asks handlesElement at each start tag, to clear its text buffer, and hands
 * every end tag to handleElement; other elements are left alone.
 */
public class ConfigExtensionHandler {

	private static final String HIDDEN = "hidden";

	private static final String SECURE = "secure";

	/**
	 * @param localName the element name
	 * @return true for the elements this handler reads
	 */
	public boolean handlesElement(String localName) {
		return HIDDEN.equalsIgnoreCase(localName) || SECURE.equalsIgnoreCase(localName);
	}

	/**
	 * Applies an element's text to the repository the parser is reading.
	 *
	 * @param localName  the element name
	 * @param repository the current repository of the parser
	 * @param text       the element's text
	 */
	public void handleElement(String localName, Repository repository, String text) {
		if (HIDDEN.equalsIgnoreCase(localName)) {
			repository.setHidden(Boolean.parseBoolean(text.trim()));
		} else if (SECURE.equalsIgnoreCase(localName)) {
			repository.setSecure(Boolean.parseBoolean(text.trim()));
		}
	}
}
