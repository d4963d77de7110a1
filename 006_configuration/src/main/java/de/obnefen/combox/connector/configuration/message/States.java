/*
 * Jackson-mapped message holding a version string, a list of Update entries and a list of State
 * entries.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class States extends BasicMessage {
    @JsonProperty("version")
    public String version;
    @JsonProperty("updates")
    public List<Update> updates;

    @JsonProperty("states")
    public List<State> states;

    /**
     * Both lists start empty, so a JSON key left out yields an empty list, not null.
     */
    public States()
    {
        this.updates = new ArrayList<>();
        this.states = new ArrayList<>();
    }
}
