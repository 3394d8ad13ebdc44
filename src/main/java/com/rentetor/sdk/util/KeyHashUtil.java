/*
 * Declares an empty class with no fields or methods.
 */
package com.rentetor.sdk.util;

public class KeyHashUtil {
}
