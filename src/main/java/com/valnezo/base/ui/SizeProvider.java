/*
 * Fills a caller-supplied int array with a width and a height.
 */
package com.valnezo.base.ui;

/**
 * Gives a size: out[0] is the width, out[1] the height.
 */
public interface SizeProvider {
    void fillSize(int[] out);
}
