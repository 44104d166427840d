package net.quaritor.securecontentlibrary.models;

/**
 * Different thread execution modes
 */
public enum ExecutionMode {

    /**
     * Run multiple thread in parallel
     */
    PARALLEL,

    /**
     * Run multiple thread in sequence
     */
    SEQUENTIAL
}
