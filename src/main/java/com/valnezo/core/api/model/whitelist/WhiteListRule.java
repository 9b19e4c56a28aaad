/*
 * One word change as read by WhiteListParser, which leaves action at -1 and word empty when the
 * rule omits them.
 */
package com.valnezo.core.api.model.whitelist;

/**
 * One change to the whitelist: action 0 adds the word, 1 removes it.
 */
public class WhiteListRule {
    private final String word;
    private final int action;

    public WhiteListRule(String word, int action) {
        this.word = word;
        this.action = action;
    }

    public String getWord() {
        return word;
    }

    public int getAction() {
        return action;
    }
}
