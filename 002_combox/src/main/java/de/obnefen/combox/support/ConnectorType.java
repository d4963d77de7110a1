/*
 * Lists the connector protocols, each with a lower-case text value that toString and Jackson
 * output.
 */
package de.obnefen.combox.support;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The connector communication protocol type.
 */
public enum ConnectorType {
    DMSBB("dmsbb"),

    PASS22("pass22"),

    PASS20("pass20"),

    OBNEFEN("obnefen");

    private String value;

    ConnectorType(String value) {
        this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return value;
    }

    /**
     * Matches by constant name after upper-casing, so "pass22" gives PASS22; an unknown name
     * throws IllegalArgumentException.
     */
    public static ConnectorType getFrom(String type) {
        return Enum.valueOf(ConnectorType.class, type.toUpperCase());
    }

}
