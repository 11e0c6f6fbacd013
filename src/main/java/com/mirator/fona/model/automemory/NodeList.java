package com.mirator.fona.model.automemory;

import com.mirator.userapi.IInMsgStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * A list holding Nodes.
 * <p>
 * This list has a maximum length. If the list is full and a new nodes shall be added, the oldest nodes (defined
 * via touch()) will be removed from the list.
 * </p>
 *
 * @param <T> the node-type that can be stored in this list.
 */
public class NodeList<T extends Node<?>> {
    List<T> mNodes = new ArrayList<T>();
    int mMaxNodes;

    public NodeList(int maxNodes) {
        this.mMaxNodes = maxNodes;
    }

    /**
     * Add a new child to this node.<br>
     * If the maximum node-size is reached an other child will be removed as defined in
     * findOldest(List);
     *
     * @param node the node to add
     * @return the node itself of if it was already contained in the list, an equal node, to be aware of this, use the
     *         returned node instead of the one that was inserted, since this may be an other object.
     */
    @SuppressWarnings("unchecked")
    public T add(T node) {
        // Duplicates are found through the node's equals. The existing node is touched and
        // returned instead of adding the new one.
        int position = mNodes.indexOf(node);
        if (position >= 0) {
            T t = mNodes.get(position);
            t.touch();
            return t;
        }

        // Evicts the node with the lowest mLru until there is room. With 10 allowed and 10 held,
        // one is removed before the add.
        while (mNodes.size() >= mMaxNodes) {
            T oldest = findOldest(mNodes);
            mNodes.remove(oldest);
        }
        mNodes.add(node);
        return node;
    }

    /**
     * Returns null for an empty list. On equal mLru the first one in list order is kept.
     */
    public T findOldest(List<T> children) {
        T head = null;
        for (T node : children) {
            if (head == null
                    || node.mLru < head.mLru) {
                head = node;
            }
        }
        return head;
    }

    public interface ItemFilter<R> {
        public CharSequence match(R item);
    }

    public <R extends IInMsgStruct> List<R> filterItems(String filterText) {
        List<R> list = new ArrayList<R>();
        // An empty filter returns every item. Any other text, null included, goes through each
        // node's matches.
        if ("".equals(filterText)) {
            for (T node : mNodes) {
                // Unchecked cast: the caller's R must be the item type of this list's nodes.
                list.add((R) node.mItem);
            }
        } else {
            for (T node : mNodes) {
                if (node.matches(filterText)) {
                    list.add((R) node.mItem);
                }
            }
        }
        return list;
    }

    public interface Filter<T> {
        public boolean match(T item);
    }

    @SuppressWarnings("unchecked")
    public <R extends IInMsgStruct> Node<R> findNode(R args) {
        for (T node : mNodes) {
            // Compares items, not nodes, with equals and returns the first hit or null.
            if (node.mItem.equals(args)) {
                return (Node<R>) node;
            }
        }
        return null;
    }

    public interface Mapper<T, R> {
        public R map(T item);
    }

    public int size() {
        return mNodes.size();
    }
}
