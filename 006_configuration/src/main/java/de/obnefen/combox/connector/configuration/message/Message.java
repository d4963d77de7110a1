package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One message of a JSON answer: its type and its text. The no-arg constructor is for Jackson.
 */
public class Message {
    @JsonProperty("type")
    public MessageType type;
    @JsonProperty("message")
    public String message;

    public Message() {
    }

    public Message(MessageType type, String message) {
        this.type = type;
        this.message = message;
    }
}
