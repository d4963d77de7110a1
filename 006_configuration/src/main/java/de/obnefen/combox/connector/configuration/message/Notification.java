/*
 * Message carrying one email string plus inherited message lists.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Notification
    extends BasicMessage {
    @JsonProperty("email")
    public String email;
}
