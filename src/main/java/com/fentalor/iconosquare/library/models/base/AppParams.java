package com.fentalor.iconosquare.library.models.base;

/**
 * One row of app_params: a named setting and its text value. A row that was not found
 * keeps a null name.
 */
public class AppParams {
    private String name;
    private String value;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
