package com.fentalor.iconosquare.library.api;

/**
 * Result of an API call that answers yes or no. The deserializers set state; a plain Gson leaves
 * it false.
 */
public class GenericObjectDeserializer {

    private boolean state;

    public GenericObjectDeserializer() {
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
