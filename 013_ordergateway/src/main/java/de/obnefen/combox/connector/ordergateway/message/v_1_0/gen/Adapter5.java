package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.connector.model.enums.MessageLevel;
import de.obnefen.combox.util.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts the level attribute text to MessageLevel and back. ValueConverter decides the text
 * form, not the enum constant names.
 */
public class Adapter5
    extends XmlAdapter<String, MessageLevel>
{


    @Override
    public MessageLevel unmarshal(String value) {
        return (ValueConverter.parseMessageLevel(value));
    }

    @Override
    public String marshal(MessageLevel value) {
        return (ValueConverter.formatMessageLevel(value));
    }

}
