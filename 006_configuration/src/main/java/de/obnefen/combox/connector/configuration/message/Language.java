/*
 * A selectable Locale paired with its display name, as listed in GuiSettings. The empty
 * constructor supports JSON reading.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

public class Language {
    @JsonProperty("value")
    public Locale value;

    @JsonProperty("name")
    public String name;

    public Language() {
    }

    public Language(Locale value, String name) {
        this.value = value;
        this.name = name;
    }
}
