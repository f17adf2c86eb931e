package com.google.a.a;

import java.io.IOException;

/**
 * Checked IOException that can carry a message, a cause, or both.
 */
@SuppressWarnings("serial")
public class ac extends IOException {

    public ac(String message) {
        super(message);
    }

    public ac(Throwable cause) {
        super(cause);
    }

    public ac(String message, Throwable cause) {
        super(message, cause);
    }

}
