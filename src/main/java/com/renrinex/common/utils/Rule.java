package com.renrinex.common.utils;

/**
 * A single check on trimmed EditText input, plus the message and strategy used when the check
 * fails.
 */
public abstract class Rule {
    private final int msgResource;
    private final EditTextValidator.Strategy strategy;

    /**
     * msgResource is a string resource id; it is resolved with Context.getString only when the
     * error is shown.
     */
    protected Rule(int msgResource, EditTextValidator.Strategy strategy) {
        this.msgResource = msgResource;
        this.strategy = strategy;
    }

    /**
     * Make rule specific validation and return true if the input meets
     * the requirements for it, false if not.
     */
    public abstract boolean evaluate(String input);

    public int getMsgResource() {
        return msgResource;
    }

    public EditTextValidator.Strategy getStrategy() {
        return strategy;
    }
}
