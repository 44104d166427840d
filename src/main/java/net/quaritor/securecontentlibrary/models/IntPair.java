/*
 * Mutable pair of two ints, both starting at 0, each set and read on its own through its
 * accessors.
 */
package net.quaritor.securecontentlibrary.models;

public class IntPair {
    private int second;
    private int first;

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}
