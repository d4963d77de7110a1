/*
 * JAXB adapter that converts Integer values to and from XML text through ValueConverter;
 * GetLabourData applies it to its units element.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter2
    extends XmlAdapter<String, Integer>
{


    @Override
    public Integer unmarshal(String value) {
        return (ValueConverter.parseInteger(value));
    }

    @Override
    public String marshal(Integer value) {
        return (ValueConverter.formatInteger(value));
    }

}
