package de.obnefen.combox.connector.serviceinterface;

/**
 * What checkRequest read from one exchange: the protocol version asked for and the body
 * encryption vector (null: plain body).
 */
public class ExchangeContext {

	public byte[] iv;

	public String protocolVersion;
}
