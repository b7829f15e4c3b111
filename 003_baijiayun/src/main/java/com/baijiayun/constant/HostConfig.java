/*
 * Default host suffix, API prefix and environment infix constants; HOSTS_WEB has no initializer,
 * so it stays null until assigned.
 */
package com.baijiayun.constant;

public class HostConfig {
    /**公网域名*/
    public static String[] HOSTS_WEB;
    /**域名后缀*/
    public static final String DEFAULT_DOMAIN_SUFFIX = "baijiayun.com";
    /**域名前缀*/
    public static final String DEFAULT_APIPREFIX = "www";
    /**环境中缀*/
    public static final String DEFAULT_INFIX = "at";
}
