/*
 * Appends URL-encoded key=value pairs in call order, with '&' before every pair but the first, and
 * returns this so calls chain.
 */
package com.valnezo.util;

import java.net.URLEncoder;

/**
 * Builds "k=v&k=v" with UTF-8 URL encoding. A null value is sent as "null", the text the
 * signatures hash for it.
 */
public class QueryBuilder {
    private final StringBuilder query = new StringBuilder();

    public QueryBuilder add(String key, String value) {
        if (query.length() > 0) query.append('&');
        try {
            // For example, add("a", "x y") then add("b", null) gives a=x+y&b=null, because
            // URLEncoder encodes a space as + and String.valueOf turns null into "null".
            query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public QueryBuilder add(String key, long value) {
        return add(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
