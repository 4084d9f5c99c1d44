/*
 * Empty class, with no fields or methods and no behaviour.
 */
package com.norrono.common.http;

public class HttpManager {
}
