package com.google.a.a;

import java.io.IOException;

@SuppressWarnings("serial")
public final class a_2 extends IOException {

    public a_2() {
        // Delegates to the String constructor with a null message.
        this((String) null);
    }

    public a_2(String message) {
        super(message);
    }

}
