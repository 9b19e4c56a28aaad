/*
 * An immutable holder filled by WhiteListParser. The parser uses -1 for a missing version, false
 * for a missing reset and an empty list when no rules came.
 */
package com.valnezo.core.api.model.whitelist;

import java.util.ArrayList;

/**
 * The server's whitelist version and the rules that lead to it; reset clears the words first.
 */
public class WhiteListPayload {
    private final int version;
    private final boolean reset;
    private final ArrayList<WhiteListRule> rules;

    public WhiteListPayload(int version, boolean reset, ArrayList<WhiteListRule> rules) {
        this.version = version;
        this.reset = reset;
        // The list is kept as given, not copied, so later changes by its creator show through
        // getRules.
        this.rules = rules;
    }

    public int getVersion() {
        return version;
    }

    public boolean isReset() {
        return reset;
    }

    public ArrayList<WhiteListRule> getRules() {
        return rules;
    }
}
