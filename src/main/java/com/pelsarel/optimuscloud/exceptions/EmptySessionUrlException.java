/*
 * A checked exception with no message or cause, so any method that throws it must declare it.
 */
package com.pelsarel.optimuscloud.exceptions;

public class EmptySessionUrlException extends Exception {
    public EmptySessionUrlException() {
        super();
    }
}
