package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.a.y;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Same conversions as v_3_0 Adapter2, so changing y.be or y.a alters both message versions.
 */
public class Adapter2
        extends XmlAdapter<String, Float> {

    @Override
    public Float unmarshal(String value) {
        return (y.be(value));
    }

    @Override
    public String marshal(Float value) {
        return (y.a(value));
    }

}
