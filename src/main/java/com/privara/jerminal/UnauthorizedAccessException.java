/*
 * A checked exception that has just the no-argument and message constructors.
 */
package com.privara.jerminal;

public class UnauthorizedAccessException 
    extends Exception {

    public UnauthorizedAccessException() {
	super();
    }

    public UnauthorizedAccessException(String s) {
	super(s);
    }
}
