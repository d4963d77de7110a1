/*
 * GUI settings message with a protection flag, the current locale and the list of selectable
 * languages. The flag's JSON name is "protected", which is a Java keyword and cannot be a field
 * name.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GuiSettings
    extends BasicMessage {
    @JsonProperty("protected")
    public boolean protect;

    @JsonProperty("locale")
    public Locale locale;

    @JsonProperty("locales")
    public List<Language> locales = new ArrayList<>();

}
