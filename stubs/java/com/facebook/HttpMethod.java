package com.facebook;

/**
 * Stand-in for the Facebook SDK's HttpMethod, which is not rebuilt here.
 */
public enum HttpMethod {
    /**
     * Only GET and POST here; the SDK's HttpMethod also has DELETE.
     */
    GET, POST
}
