package de.obnefen.combox.connector.serviceinterface.message;

/**
 * This is the base interface for all service messages.
 */
public interface ServiceMessage {
}
