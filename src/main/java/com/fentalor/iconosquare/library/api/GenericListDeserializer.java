package com.fentalor.iconosquare.library.api;

import java.util.List;

/**
 * Result of an API call that answers a list; the element type depends on the deserializer that
 * filled it.
 */
public class GenericListDeserializer {

    private List data;

    public GenericListDeserializer() {
    }

    public List getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }
}
