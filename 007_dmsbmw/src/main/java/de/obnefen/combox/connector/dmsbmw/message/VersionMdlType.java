/*
 * Body item of the availability check, carrying system and interface versions filled by
 * VersionRequests.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Version
 * 
 */
@XmlRootElement(name = "VersionMdl")
public class VersionMdlType extends BodyItem {

	@XmlElement(required = true)
	public Version systemVersion;
	@XmlElement(required = true)
	public Version interfaceVersion;

}
