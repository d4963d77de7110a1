/*
 * JAXB adapter for Boolean and XML text; both directions delegate to ValueConverter, so null and
 * malformed input behave however that class decides.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter4
    extends XmlAdapter<String, Boolean>
{


    @Override
    public Boolean unmarshal(String value) {
        return (ValueConverter.parseBoolean(value));
    }

    @Override
    public String marshal(Boolean value) {
        return (ValueConverter.formatBoolean(value));
    }

}
