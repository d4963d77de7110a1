/*
 * JAXB adapter that turns the Message level attribute text into a Severity and back, using
 * ValueConverter's display-name parse and format methods instead of plain enum handling.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter5
    extends XmlAdapter<String, Severity>
{


    @Override
    public Severity unmarshal(String value) {
        return (ValueConverter.parseDisplayName(value));
    }

    @Override
    public String marshal(Severity value) {
        return (ValueConverter.formatDisplayName(value));
    }

}
