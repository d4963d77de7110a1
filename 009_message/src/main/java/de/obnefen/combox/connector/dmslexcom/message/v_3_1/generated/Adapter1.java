package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Same conversions as v_3_0 Adapter1, so changing ValueConverter.parseInteger or formatInteger alters both message versions.
 */
public class Adapter1
        extends XmlAdapter<String, Integer> {

    @Override
    public Integer unmarshal(String value) {
        return (ValueConverter.parseInteger(value));
    }

    @Override
    public String marshal(Integer value) {
        return (ValueConverter.formatInteger(value));
    }

}
