package com.beldarix.javacontrols;

/**
 * Questions to the engine about the open document. GET_FILE_TYPE is answered with the name of a
 * UE2FileType.
 */
public enum RequestInfoAction {
    GET_FILE_TYPE
}
