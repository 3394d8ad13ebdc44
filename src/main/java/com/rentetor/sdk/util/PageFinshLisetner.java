/*
 * A callback interface whose single method takes no arguments and returns nothing.
 */
package com.rentetor.sdk.util;

public interface PageFinshLisetner {
	void pageFinshListening();
}
