package com.ixdetec.bqmmsdk.emoji;

import com.ixdetec.bqmmsdk.core.ActionHandler;

/**
 * The action handler used when the app sets none.
 */
public class DefaultActionHandler implements ActionHandler {
}
