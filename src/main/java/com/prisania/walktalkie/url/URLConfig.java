/*
 * Loads native-lib when the class is first used, which backs apiServer, and sets a 30-second
 * default timeout.
 */
package com.prisania.walktalkie.url;

public abstract class URLConfig {
	public static native String apiServer();

	public static int timeoutSeconds;

	static {
		System.loadLibrary("native-lib");
		timeoutSeconds = 30;
	}
}
