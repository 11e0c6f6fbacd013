package com.mirator.userapi.inmsg;

/**
 * Negates a list of logical items
 */
public class LogicalItemNot extends LogicalItem {
    /**
     * Holds no operands of its own and serializes as the type int alone.
     */
    public LogicalItemNot() {
        super(Type.TYPE_NOT);
    }
}
