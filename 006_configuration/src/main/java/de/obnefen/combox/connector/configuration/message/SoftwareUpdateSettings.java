/*
 * Message carrying one flag for automatic software updates, plus inherited message lists.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SoftwareUpdateSettings extends BasicMessage {
    @JsonProperty("automatically")
    public boolean automatically;
}
