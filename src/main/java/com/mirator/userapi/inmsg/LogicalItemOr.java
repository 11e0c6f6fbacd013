package com.mirator.userapi.inmsg;

/**
 * Represents an or with a list of LogicalItems
 */
public class LogicalItemOr extends LogicalItem {
    /**
     * Holds no operands of its own and serializes as the type int alone.
     */
    public LogicalItemOr() {
        super(Type.TYPE_OR);
    }
}
