package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.a.y;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Same conversions as v_3_0 Adapter1, so changing y.bc or y.f alters both message versions.
 */
public class Adapter1
        extends XmlAdapter<String, Integer> {

    @Override
    public Integer unmarshal(String value) {
        return (y.bc(value));
    }

    @Override
    public String marshal(Integer value) {
        return (y.f(value));
    }

}
