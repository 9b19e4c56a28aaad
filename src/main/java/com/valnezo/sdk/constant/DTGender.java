/*
 * Fixed gender codes; getValue gives each constant's int, 0, 1 or 2.
 */
package com.valnezo.sdk.constant;

public enum DTGender {
    UNKNOWN(0), MALE(1), FEMALE(2);

    private final int value;

    DTGender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
