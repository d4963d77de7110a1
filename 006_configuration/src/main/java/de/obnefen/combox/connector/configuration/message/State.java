/*
 * Status entry with a code, a MessageType and a message text. The empty constructor serves JSON
 * reading, and the other fills all three fields.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class State {
    @JsonProperty("code")
    public String code;

    @JsonProperty("type")
    public MessageType type;

    @JsonProperty("message")
    public String message;

    public State() {
    }

    public State(String code, MessageType type, String message) {
        this.code = code;
        this.type = type;
        this.message = message;
    }

}
