/*
 * Lets JAXB bind a Float property to XML text, converting in each direction through a static
 * method of y.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import de.obnefen.combox.a.y;

import javax.xml.bind.annotation.adapters.XmlAdapter;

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
