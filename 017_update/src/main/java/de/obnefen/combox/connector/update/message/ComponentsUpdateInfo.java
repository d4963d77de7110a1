/*
 * Defines the JAXB-bound XML form of a component update report. A required date attribute sits on
 * the root, and each component is listed with its current and target levels.
 */
package de.obnefen.combox.connector.update.message;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ComponentsUpdateInfo {

    @XmlAttribute(required = true)
    public Date from;

    /**
     * Each set member is written as its own "updateInfo" child. UpdateInfo has no equals or
     * hashCode here, so entries with equal content are still kept separately.
     */
    @XmlElement
    public Set<UpdateInfo> updateInfo = new HashSet<UpdateInfo>();

    public static class UpdateInfo {

        @XmlAttribute(name = "component", required = true)
        public String componentName;

        @XmlAttribute(name = "current-level", required = true)
        public Integer currentLevel;

        @XmlAttribute(name = "target-level", required = true)
        public Integer targetLevel;
    }
}
