/*
 * Stand-in for com.snail.util.MyExceptionListener of the maker's Unity statistics library (not in
 * this tree nor on any public registry): only its crash listener interface, which HttpListener
 * implements.
 */
package com.snail.util;

public class MyExceptionListener {

	public interface UncaughtExceptionListener {
		void uncaughtException(Thread thread, Throwable ex);
	}
}
