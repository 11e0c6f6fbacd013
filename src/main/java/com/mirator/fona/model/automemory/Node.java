package com.mirator.fona.model.automemory;

import com.mirator.userapi.IInMsgStruct;

/**
 * A remembered geocoder item in a NodeList. mLru is the time of the last use (creation or touch),
 * which NodeList uses to evict the least recently used node. Its fields are stored with Gson.
 *
 * @param <T> the geocoder item type held by this node.
 */
public abstract class Node<T extends IInMsgStruct> {
    T mItem;
    long mLru;

    public Node(T item) {
        this.mItem = item;
        touch();
    }

    /**
     * Marks the node as just used.
     */
    public void touch() {
        mLru = System.currentTimeMillis();
    }

    /**
     * @return whether the item's text matches the text typed by the user.
     */
    public abstract boolean matches(String text);

    /**
     * Nodes of the same class are equal when their items are equal; the use time does not count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Node<?> other = (Node<?>) o;
        return mItem == null ? other.mItem == null : mItem.equals(other.mItem);
    }

    @Override
    public int hashCode() {
        return mItem == null ? 0 : mItem.hashCode();
    }
}
