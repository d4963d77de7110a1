package de.obnefen.combox.connector.configuration.message;

/**
 * Kind of a message shown on the admin page, from plain to alarming.
 */
public enum MessageType {
    OK, INFO, SUCCESS, WARN, DANGER, ACTIVE
}
