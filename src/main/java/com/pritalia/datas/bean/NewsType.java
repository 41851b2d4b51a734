/*
 * Kinds of news, each bound to a fixed integer code: 1 or 2.
 */
package com.pritalia.datas.bean;

public enum NewsType {
    EVENT(1),
    GEOLOCATED_EVENT(2);

    private final int code;

    NewsType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
