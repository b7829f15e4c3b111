// Stand-in for the maker's livebase library: LPBJUrl, a parsed URL.
package com.baijiayun.livebase.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class LPBJUrl {
    private final String host;

    private LPBJUrl(String host) { this.host = host; }

    /** Parses url; an unreadable one gives a URL without host. */
    public static LPBJUrl parse(String url) {
        try {
            return new LPBJUrl(url == null ? null : new URI(url.trim()).getHost());
        } catch (URISyntaxException e) {
            return new LPBJUrl(null);
        }
    }

    public String getHost() { return host; }
}
