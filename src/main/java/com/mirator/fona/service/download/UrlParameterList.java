/*
 * Builds a URL query string from key-value pairs kept in insertion order, URL-encoding each value
 * in UTF-8 when it is added and leaving keys as given. toString joins "key=value" pairs with "&".
 * For example, add("q", "a b") then add("n", "1") gives "q=a+b&n=1", and no pairs give "".
 */
package com.mirator.fona.service.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UrlParameterList {

    public UrlParameterList() {
        super();
        mList = new ArrayList<Item>();
    }

    public void add(String key, String value) throws UnsupportedEncodingException {
        mList.add(new Item(key, value));
    }

    private List<Item> mList;

    public String toString() {
        if (mList.size() == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(mList.get(0).toString());
        for (int i = 1; i < mList.size(); ++i) {
            buffer.append("&");
            buffer.append(mList.get(i));
        }

        return buffer.toString();
    }

    public class Item {
        private String mKey;
        private String mValue;

        public Item(String key, String value) throws UnsupportedEncodingException {
            mKey = key;
            // URLEncoder uses form encoding, so a space becomes "+". Keys are not encoded, and
            // duplicate keys are kept as separate pairs.
            mValue = URLEncoder.encode(value, "UTF-8");
        }

        public String toString() {
            return String.format("%s=%s", mKey, mValue);
        }
    }
}
