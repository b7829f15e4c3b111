/*
 * Holds the values describing one playback file: the xorSource char array and the file length,
 * which the constructor sets, plus the isEv3 flag, ek, pv (playback version), check and pt, which
 * callers assign directly on the public fields.
 */
package com.baijiayun.playback.bean;

import androidx.annotation.NonNull;

public class PBEv2FileData {
    public char[] xorSource;
    public long fileLength;
    public boolean isEv3;
    
    public String ek;
    
    /**
     * 回放版本
     */
    public int pv;
    
    /**
     * ev3 文件校验码
     */
    public String check;
    
    public String pt;
    
    public PBEv2FileData(char[] xorSource, long fileLength) {
        this.xorSource = xorSource;
        this.fileLength = fileLength;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the length of xorSource, not its characters, so xorSource must be non-null
        // when this is called.
        return "PBEv2FileData{" +
                "xorSource=" + xorSource.length +
                ", fileLength=" + fileLength +
                ", isEv3=" + isEv3 +
                ", ek='" + ek + '\'' +
                ", pv=" + pv +
                ", check='" + check + '\'' +
                ", pt='" + pt + '\'' +
                '}';
    }
}
