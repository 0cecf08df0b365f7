/*
 * Holds four byte arrays as named blocks and returns the same array references it was given, so a
 * caller that changes a returned array changes the stored block.
 */
package com.galmelor.pointer.lib.project;

public class DigestBlocks {

    private final byte[] first;
    private final byte[] second;
    private final byte[] third;
    private final byte[] fourth;

    public DigestBlocks(byte[] first, byte[] second, byte[] third, byte[] fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public byte[] getFirstBlock() {
        return first;
    }

    public byte[] getSecondBlock() {
        return second;
    }

    public byte[] getThirdBlock() {
        return third;
    }

    public byte[] getFourthBlock() {
        return fourth;
    }
}
