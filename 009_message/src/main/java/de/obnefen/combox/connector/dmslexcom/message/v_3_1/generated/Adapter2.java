package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Same conversions as v_3_0 Adapter2, so changing ValueConverter.parseFloat or formatFloat alters both message versions.
 */
public class Adapter2
        extends XmlAdapter<String, Float> {

    @Override
    public Float unmarshal(String value) {
        return (ValueConverter.parseFloat(value));
    }

    @Override
    public String marshal(Float value) {
        return (ValueConverter.formatFloat(value));
    }

}
