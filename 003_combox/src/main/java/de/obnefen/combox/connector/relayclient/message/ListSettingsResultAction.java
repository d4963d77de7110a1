/*
 * Binds list-settings-result as a set of Setting elements; through XmlElementRef each element name
 * comes from Setting's own binding, not from this field.
 */
package de.obnefen.combox.connector.relayclient.message;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "list-settings-result")
public class ListSettingsResultAction extends AbstractAction {

	@XmlElementRef
	public Set<Setting> settings = new HashSet<Setting>();
}
