/*
 * JSON message carrying account, user and password strings plus the inherited message lists.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Account
    extends BasicMessage {
    @JsonProperty("account")
    public String account;

    @JsonProperty("user")
    public String user;

    @JsonProperty("password")
    public String password;
}
