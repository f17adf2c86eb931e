/*
 * Enumerates Wi-Fi, cellular and Bluetooth network kinds, each carrying the string that getValue
 * returns.
 */
package com.network;

public enum  NetworkType {

    WIFI("wifi"),

    CELLULAR("cellular"),

    BLUETOOTH("BLUETOOTH");

    private String value;

    NetworkType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
