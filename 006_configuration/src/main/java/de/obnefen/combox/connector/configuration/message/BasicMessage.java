/*
 * Base for the configuration messages: general messages plus per-field messages keyed by field
 * name, both serialized to JSON.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicMessage {

    @JsonProperty("messages")
    public List<Message> messages = new ArrayList<>();

    @JsonProperty("fieldMessages")
    public Map<String, Message> fieldMessages = new HashMap<>();

    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Uses the instance's own mapper. Being private with no getter, the mapper field is not a
     * default Jackson property, so it stays out of the JSON.
     */
    public String toJson() throws JsonProcessingException {
        return this.mapper.writeValueAsString(this);
    }

    /**
     * handle calls this before a run, so messages sent in by the client are not returned again.
     */
    public void deleteMessages() {
        messages.clear();
        fieldMessages.clear();
    }
}
