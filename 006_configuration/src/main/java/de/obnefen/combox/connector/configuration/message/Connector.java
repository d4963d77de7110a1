/*
 * Connector configuration message with one block per connector kind: ObneFen, PaSS 2.0, PaSS 2.2
 * and DMS-BB. The type field selects which block matters. checkFieldsEmpty checks the required
 * fields of the block matching type, and checkFieldsValid checks the ObneFen header values. Both
 * only add DANGER entries with empty text to fieldMessages, keyed by field name such as "url" or
 * "dealer". Neither removes entries, so earlier findings remain until deleteMessages runs.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obnefen.combox.support.ConnectorType;
import de.obnefen.combox.connector.HeaderPatterns;

import org.apache.commons.lang3.StringUtils;

public class Connector
    extends BasicMessage {
    @JsonProperty("id")
    public String id;

    @JsonProperty("brand")
    public String brand;

    /**
     * Chooses the block read by checkFieldsEmpty and, in stock queries, the block whose dealer is
     * sent.
     */
    @JsonProperty("type")
    public ConnectorType type;

    @JsonProperty("proxy")
    public boolean proxy;

    /**
     * Only the block matching type is checked by checkFieldsEmpty, so the other blocks may be
     * null.
     */
    @JsonProperty("obnefen")
    public SpecificObnefen obnefen;

    @JsonProperty("pass20")
    public SpecificPass20 pass20;

    @JsonProperty("pass22")
    public SpecificPass22 pass22;

    @JsonProperty("dmsbb")
    public SpecificDmsBB dmsbb;

    /**
     * Switching on a null type throws NullPointerException. A null block for the chosen type
     * produces no messages. isEmpty treats only null and "" as missing, so a value of " " passes.
     */
    public void checkFieldsEmpty() {
        switch (this.type) {
        // DMS-BB requires dealer, region, url and connectCheckItem.
        case DMSBB:
            if (this.dmsbb != null) {
                if (StringUtils.isEmpty(this.dmsbb.dealer)) {
                    fieldMessages.put("dealer", new Message(MessageType.DANGER, ""));
                }
                if (StringUtils.isEmpty(this.dmsbb.region)) {
                    fieldMessages.put("region", new Message(MessageType.DANGER, ""));
                }
                if (StringUtils.isEmpty(this.dmsbb.url)) {
                    fieldMessages.put("url", new Message(MessageType.DANGER, ""));
                }

                if (StringUtils.isEmpty(this.dmsbb.connectCheckItem)) {
                    fieldMessages.put("connectCheckItem", new Message(MessageType.DANGER, ""));
                }
            }
            break;
        // ObneFen requires url and dealer.
        case OBNEFEN:
            if (this.obnefen != null) {
                if (StringUtils.isEmpty(this.obnefen.url)) {
                    fieldMessages.put("url", new Message(MessageType.DANGER, ""));

                }
                if (StringUtils.isEmpty(this.obnefen.dealer)) {
                    fieldMessages.put("dealer", new Message(MessageType.DANGER, ""));

                }
                // ObneFen user and password are optional but must come as a pair: a password
                // without a user flags user, and a user without a password flags password. Here
                // blank includes whitespace, unlike the isEmpty checks.
                if ((StringUtils.isBlank(this.obnefen.user)) && (StringUtils.isNotBlank(this.obnefen.password))) {
                    fieldMessages.put("user", new Message(MessageType.DANGER, ""));
                } else if ((StringUtils.isNotBlank(this.obnefen.user)) && (StringUtils.isBlank(this.obnefen.password))) {
                    fieldMessages.put("password", new Message(MessageType.DANGER, ""));
                }
            }
            break;
        // PaSS 2.0 requires url, dealer, market, language and userId.
        case PASS20:
            if (this.pass20 != null) {
                if (StringUtils.isEmpty(this.pass20.url)) {
                    fieldMessages.put("url", new Message(MessageType.DANGER, ""));

                }
                if (StringUtils.isEmpty(this.pass20.dealer)) {
                    fieldMessages.put("dealer", new Message(MessageType.DANGER, ""));

                }
                if (StringUtils.isEmpty(this.pass20.market)) {
                    fieldMessages.put("market", new Message(MessageType.DANGER, ""));

                }
                if (StringUtils.isEmpty(this.pass20.language)) {
                    fieldMessages.put("language", new Message(MessageType.DANGER, ""));

                }
                if (StringUtils.isEmpty(this.pass20.userId)) {
                    fieldMessages.put("userId", new Message(MessageType.DANGER, ""));

                }
            }
            break;
        // PaSS 2.2 requires the same five fields as PaSS 2.0, plus printout.
        case PASS22:
            if (this.pass22 != null) {
                if (StringUtils.isEmpty(this.pass22.url)) {
                    fieldMessages.put("url", new Message(MessageType.DANGER, ""));
                }
                if (StringUtils.isEmpty(this.pass22.dealer)) {
                    fieldMessages.put("dealer", new Message(MessageType.DANGER, ""));

                }
                if (StringUtils.isEmpty(this.pass22.market)) {
                    fieldMessages.put("market", new Message(MessageType.DANGER, ""));

                }
                if (StringUtils.isEmpty(this.pass22.language)) {
                    fieldMessages.put("language", new Message(MessageType.DANGER, ""));

                }
                if (StringUtils.isEmpty(this.pass22.userId)) {
                    fieldMessages.put("userId", new Message(MessageType.DANGER, ""));

                }
                // printout is an Integer and is checked only for null, so any number, including 0,
                // passes.
                if (this.pass22.printout == null) {
                    fieldMessages.put("printout", new Message(MessageType.DANGER, ""));
                }
            }
            break;

        // Any other type gets no checks.
        default:
            break;
        }
    }

    /**
     * Flags each ObneFen header that is set but does not match HEADER_PATTERN. Empty headers are
     * not checked. Requires the obnefen block to be present whatever the type.
     */
    public void checkFieldsValid() {
        // For example, a null header1 or an empty header2 is skipped, while a set header that
        // fails the pattern is flagged under its own key.
        if (StringUtils.isNotEmpty(this.obnefen.header1) && !this.isValidHeader(this.obnefen.header1)) {
            fieldMessages.put("header1", new Message(MessageType.DANGER, ""));
        }
        if (StringUtils.isNotEmpty(this.obnefen.header2) && !this.isValidHeader(this.obnefen.header2)) {
            fieldMessages.put("header2", new Message(MessageType.DANGER, ""));
        }
        if (StringUtils.isNotEmpty(this.obnefen.header3) && !this.isValidHeader(this.obnefen.header3)) {
            fieldMessages.put("header3", new Message(MessageType.DANGER, ""));
        }
        if (StringUtils.isNotEmpty(this.obnefen.header4) && !this.isValidHeader(this.obnefen.header4)) {
            fieldMessages.put("header4", new Message(MessageType.DANGER, ""));
        }
        if (StringUtils.isNotEmpty(this.obnefen.header5) && !this.isValidHeader(this.obnefen.header5)) {
            fieldMessages.put("header5", new Message(MessageType.DANGER, ""));
        }
    }

    /**
     * matches() requires the whole value to fit the pattern; a match on part of it is not enough.
     */
    private boolean isValidHeader(String input) {
        return HeaderPatterns.HEADER_PATTERN.matcher(input).matches();
    }
}
