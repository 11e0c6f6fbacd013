package com.mirator.userapi.inmsg;

/**
 * Represents and with a list of LogicalItems
 */
public class LogicalItemAnd extends LogicalItem {
    /**
     * Holds no operands of its own and serializes as the type int alone.
     */
    public LogicalItemAnd() {
        super(Type.TYPE_AND);
    }
}
