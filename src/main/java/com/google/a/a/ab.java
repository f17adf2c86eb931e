package com.google.a.a;

/**
 * Holds a {@link aa} and a {@link com.google.a.a.d.a_2}.
 */
public final class ab {

    /**
     * Both fields are public, mutable and start as null.
     */
    public com.google.a.a.d.a_2 drmInitData;
    public aa format;

}
