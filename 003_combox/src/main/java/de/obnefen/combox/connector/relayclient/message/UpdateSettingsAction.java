/*
 * Binds an "update-settings" action carrying "setting" elements in a HashSet. Setting does not
 * override equals, so two settings with the same name are both kept.
 */
package de.obnefen.combox.connector.relayclient.message;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "update-settings")
public class UpdateSettingsAction extends AbstractAction {

    @XmlElementRef()
    public Set<Setting> settings;
    
    public UpdateSettingsAction() {
        settings = new HashSet<Setting> ();
    }

}
