/*
 * JAXB adapter that converts Long values to and from XML text by delegating both directions to
 * ValueConverter; the Analytics timestamps use it.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1 extends XmlAdapter<String, Long> {


    @Override
    public Long unmarshal(String value) {
        return (ValueConverter.parseLong(value));
    }

    @Override
    public String marshal(Long value) {
        return (ValueConverter.formatLong(value));
    }

}
