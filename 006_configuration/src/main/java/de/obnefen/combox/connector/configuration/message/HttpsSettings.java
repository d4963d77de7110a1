/*
 * Message carrying a single dmsUseHttps flag plus inherited message lists.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HttpsSettings
    extends BasicMessage {
    @JsonProperty("dmsUseHttps")
    public boolean dmsUseHttps;
}
