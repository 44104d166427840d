/*
 * Content kinds, each with a fixed int code from 1 to 10 that identify turns back into the
 * constant.
 */
package net.quaritor.securecontentlibrary.models;

public enum ContentType {
	
	DOCUMENT(1),
	TEXT(2),
	POWERPOINT(3),
	EXCEL(4),
	IMAGE(5),
	PDF(6),
	AUDIO(7),
	VIDEO(8),
	WEB(9),
	NOTRECOGNIZED(10);
	
	private int value;
	
	ContentType(final int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static ContentType identify(int value) {
		
		// Codes 1 to 9 map to their constants; any other value, such as 0, -1 or 42, yields
		// NOTRECOGNIZED, and 10 reaches it through the default branch.
		switch(value) {
		case 1:
			return DOCUMENT;
		case 2:
			return TEXT;
		case 3:
			return POWERPOINT;
		case 4:
			return EXCEL;
		case 5:
			return IMAGE;
		case 6:
			return PDF;
		case 7:
			return AUDIO;
		case 8:
			return VIDEO;
		case 9:
			return WEB;
		default:
			return NOTRECOGNIZED;
		}
	}
}
