/**
 * Binds this package's elements to one namespace, element names qualified and written with the poi
 * prefix; attributes stay unqualified.
 */
@XmlSchema(namespace = "http://www.partslink24.com/poi", location = "http://www.partslink24.com/poi poi-schema.xsd", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "poi", namespaceURI = "http://www.partslink24.com/poi"))
package de.obnefen.combox.connector.pl24.message;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
