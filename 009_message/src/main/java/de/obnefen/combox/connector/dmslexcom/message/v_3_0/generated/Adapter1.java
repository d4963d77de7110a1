/*
 * Lets JAXB bind an Integer property to XML text, converting in each direction through a static
 * method of y.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import de.obnefen.combox.a.y;

import javax.xml.bind.annotation.adapters.XmlAdapter;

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
