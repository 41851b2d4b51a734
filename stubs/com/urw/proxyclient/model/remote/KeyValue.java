// Stand-in for the key/value model of the maker's backend client (com.urw.proxyclient), which
// cannot be had: only the members that the app calls.
package com.urw.proxyclient.model.remote;

public class KeyValue {

    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
