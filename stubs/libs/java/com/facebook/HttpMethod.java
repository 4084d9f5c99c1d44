/*
 * Stand-in for the Facebook SDK 3.x: only the members this app calls.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
