// Stand-in for the feature model of the maker's backend client (com.urw.proxyclient), which
// cannot be had: only the members that the app calls.
package com.urw.proxyclient.model.remote;

import java.util.List;

public class Feature {

    private final Boolean active;
    private final List<KeyValue> additionals;
    private final String name;

    public Feature(Boolean active, List<KeyValue> additionals, String name) {
        this.active = active;
        this.additionals = additionals;
        this.name = name;
    }

    public Boolean getActive() {
        return active;
    }

    public List<KeyValue> getAdditionals() {
        return additionals;
    }

    public String getName() {
        return name;
    }
}
