/*
 * Message with an escalation timeout and an escalation email string. The timeout defaults to 0,
 * and the email string starts empty rather than null.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OrderSetting
    extends BasicMessage {
    @JsonProperty("escalationTimeout")
    public int escalationTimeout;

    @JsonProperty("escalationEmails")
    public String escalationEmails;

    public OrderSetting() {
        this.escalationEmails = "";
    }
}
