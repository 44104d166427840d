/*
 * Severity levels that pair a short text code, returned by toString, with a numeric level code
 * that value maps back to a level.
 */
package net.quaritor.securecontentlibrary.models;

public enum ErrorLevel {

    ERROR("-e", 0),
    INFORMATION("-i", 1),
    WARNING("-w", 2),
    ;

    private String errorCode;
    private int levelCode;

    ErrorLevel(String errorCode, int levelCode) {
        this.errorCode = errorCode;
        this.levelCode = levelCode;
    }

    public static ErrorLevel value(int level) {
        switch (level) {
            case 0:
                return ERROR;
            case 1:
                return INFORMATION;
            case 2:
                return WARNING;
            default:
                // Any code outside 0 to 2 returns null, so callers must handle a null level.
                return null;
        }
    }

    public int getLevelCode() {
        return levelCode;
    }

    @Override
    public String toString() {
        return errorCode;
    }
}
