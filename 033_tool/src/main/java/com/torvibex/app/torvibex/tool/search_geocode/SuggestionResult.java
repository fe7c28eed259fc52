/*
 * A value of three strings; the constructor stores each argument unchecked in the field of the
 * same name, so nulls are kept as given.
 */
package com.torvibex.app.torvibex.tool.search_geocode;

/**
 * One suggestion of a geocoder for a search text: its type, the name shown and the text searched
 * when it is chosen. All fields are set only in the constructor.
 */
public class SuggestionResult {
    private String type;
    private String name;
    private String searchText;

    public SuggestionResult(String type, String name, String searchText) {
        this.type = type;
        this.name = name;
        this.searchText = searchText;
    }
}
