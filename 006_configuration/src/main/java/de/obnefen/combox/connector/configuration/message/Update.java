/*
 * Jackson-mapped entry with a link, text and type, all held as strings.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Update {
    @JsonProperty("link")
    public String link;
    @JsonProperty("text")
    public String text;
    @JsonProperty("type")
    public String type;

    public Update(){
    }

    /**
     * The type is stored as the MessageType's toString text; a null type throws
     * NullPointerException.
     */
    public Update(String link, String text, MessageType type) {
        this.link = link;
        this.text = text;
        this.type = type.toString();
    }

}
