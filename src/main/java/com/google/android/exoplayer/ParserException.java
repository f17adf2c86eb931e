/*
 * An extendable IOException whose three constructors pass a message, a cause, or both unchanged to
 * IOException.
 */
package com.google.android.exoplayer;

import java.io.IOException;

@SuppressWarnings("serial")
public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

}
