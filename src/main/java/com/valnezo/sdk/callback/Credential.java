/*
 * Something that can report through isValid whether it is still usable.
 */
package com.valnezo.sdk.callback;

public interface Credential {
    boolean isValid();
}
