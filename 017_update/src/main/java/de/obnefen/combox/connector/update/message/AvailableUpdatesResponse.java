/*
 * Defines the JAXB-bound XML form of an "updates" reply. The root carries service and date
 * attributes and holds for-entity elements, each naming an entity at a level. Each entity holds
 * update elements describing a step from one level to another, with its status and optional
 * download details such as URI, size, MD5 and file name.
 */
package de.obnefen.combox.connector.update.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "updates")
public class AvailableUpdatesResponse {

    @XmlAttribute
    public String service;

    @XmlAttribute
    public Date date;

    @XmlElementRef
    public List<UpdateEntity> entities = new ArrayList<UpdateEntity>();

    @XmlRootElement(name = "update")
    public static class Update {

        @XmlAttribute(required = true)
        public Integer from;

        @XmlAttribute(required = true)
        public Integer to;

        @XmlAttribute(required = true)
        public UpdateStatus status;

        @XmlAttribute
        public String uri;

        @XmlAttribute
        public Integer size;

        @XmlAttribute
        public String md5;

        @XmlAttribute
        public String key;

        @XmlAttribute(name = "filename")
        public String fileName;

        @XmlAttribute
        public Date provided;

        @XmlAttribute
        public Date released;
    }

    @XmlRootElement(name = "for-entity")
    public static class UpdateEntity {

        @XmlAttribute(required = true)
        public String name;

        @XmlAttribute(required = true)
        public Integer level;

        @XmlElementRef
        public List<Update> updates = new ArrayList<Update>();
    }

    public enum UpdateStatus {

        @XmlEnumValue("online")
        ONLINE,

        @XmlEnumValue("offline")
        OFFLINE,

        @XmlEnumValue("expired")
        EXPIRED;
    }
}
