/*
 * Gson envelope for a token response, with the token string nested under data.
 */
package com.baijiayun.videoplayer.bean;

public class TokenData {
    public int code;
    public String msg;
    public Token data;

    public static class Token {
        public String token;
    }
}
