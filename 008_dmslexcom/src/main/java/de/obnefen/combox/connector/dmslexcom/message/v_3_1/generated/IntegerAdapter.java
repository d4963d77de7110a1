package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts between the XML text form and Integer. Both directions are handed to ValueConverter,
 * so its rules for empty or malformed text apply here unchanged.
 */
public class IntegerAdapter
    extends XmlAdapter<String, Integer>
{


    /**
     * Called by JAXB for each adapted value read from XML. The result may be stored directly into
     * an Integer field.
     */
    @Override
    public Integer unmarshal(String value) {
        return (ValueConverter.parseInteger(value));
    }

    /**
     * Called by JAXB when writing. The returned string becomes the element or attribute text.
     */
    @Override
    public String marshal(Integer value) {
        return (ValueConverter.formatInteger(value));
    }

}
