/*
 * Builds the availability check request: the standard header from newRequest plus a body
 * announcing fixed system and interface versions.
 */
package de.obnefen.combox.connector.dmsbmw;

import de.obnefen.combox.connector.dmsbmw.message.PaSSRequest;
import de.obnefen.combox.connector.dmsbmw.message.Version;
import de.obnefen.combox.connector.dmsbmw.message.VersionMdlType;
import de.obnefen.combox.connector.dms.OrderInfo;

/**
 * Erzeugt die JAXB-Objektmodelle für die Versionsabfragen des Connectors.
 * 
 */
public abstract class VersionRequests {

	private static final String	VERSION_ACTION	= "isDMSAvailable";

	public static PaSSRequest buildVersionRequest(final OrderInfo ctx) {
		// With a null dealer number, the header takes the dealer number from ctx, or else an empty
		// string.
		final PaSSRequest request = PaSSMessages.newRequest(VersionRequests.VERSION_ACTION, null, ctx);
		final VersionMdlType version = new VersionMdlType();
		version.systemVersion = new Version();
		// Both version pairs are sent as the strings "2.00" and "1.00".
		version.systemVersion.major = "2.00";
		version.systemVersion.minor = "1.00";
		version.interfaceVersion = new Version();
		version.interfaceVersion.major = "2.00";
		version.interfaceVersion.minor = "1.00";
		request.body = new PaSSRequest.SingleBodyItem();
		request.body.item = version;
		return request;
	}
}
