/*
 * An IOException carrying an optional message; the no-argument constructor delegates a null
 * message to the String constructor.
 */
package com.google.android.exoplayer;

import java.io.IOException;

@SuppressWarnings("serial")
public final class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        this((String) null);
    }

    public BehindLiveWindowException(String message) {
        super(message);
    }

}
