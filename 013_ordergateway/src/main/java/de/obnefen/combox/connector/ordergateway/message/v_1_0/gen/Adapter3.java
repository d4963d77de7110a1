/*
 * JAXB adapter for Float and XML text that delegates to ValueConverter; it is used for the labour
 * tax rate and for PriceWithSource's element value.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter3
    extends XmlAdapter<String, Float>
{


    @Override
    public Float unmarshal(String value) {
        return (ValueConverter.parseFloat(value));
    }

    @Override
    public String marshal(Float value) {
        return (ValueConverter.formatFloat(value));
    }

}
