/*
 * Pairs a char array named xorSource with a file length; the constructor stores the array
 * reference as given.
 */
package com.baijiayun.playback.bean;

public class PBEv2FileData {
    public char[] xorSource;
    public long fileLength;

    public PBEv2FileData(char[] xorSource, long fileLength) {
        this.xorSource = xorSource;
        this.fileLength = fileLength;
    }
}
