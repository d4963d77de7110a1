package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts the XML text of integer fields such as units to Integer and back through
 * ValueConverter.
 */
public class Adapter1
        extends XmlAdapter<String, Integer>
{

    @Override
    public Integer unmarshal(String value) {
        return (de.obnefen.combox.support.ValueConverter.parseInteger(value));
    }

    @Override
    public String marshal(Integer value) {
        return (de.obnefen.combox.support.ValueConverter.formatInteger(value));
    }

}
