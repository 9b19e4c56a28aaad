/*
 * Declares an empty class, with no state or behaviour of its own.
 */
package com.valnezo.sdk.data.model;

public class Result {
}
