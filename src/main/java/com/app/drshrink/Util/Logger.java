/*
 * Gives the app one static logging API with one- and two-argument forms; because the bodies are
 * empty, callers still build their message strings but nothing is written.
 */
package com.app.drshrink.Util;

/** Logging is disabled in this build; every method is a no-op. */
public class Logger {

	public static void debugE(String message) {
	}
	
	public static void debugE(String className, String message) {
	}
	
	public static void debugV(String className, String message) {
	}
	
	public static void debugV(String message) {
	}
	
	public static void system_println(String message) {
	}
	
	public static void debugAA(String message) {
	}

}
