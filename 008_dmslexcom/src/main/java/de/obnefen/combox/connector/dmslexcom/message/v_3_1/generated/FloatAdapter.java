package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts between the XML text form and Float. Both directions are handed to ValueConverter,
 * so its rules for empty or malformed text apply here unchanged.
 */
public class FloatAdapter
    extends XmlAdapter<String, Float>
{


    /**
     * Called by JAXB for each adapted value read from XML. The result may be stored directly into
     * a Float field.
     */
    @Override
    public Float unmarshal(String value) {
        return (ValueConverter.parseFloat(value));
    }

    /**
     * Called by JAXB when writing. The returned string becomes the element or attribute text.
     */
    @Override
    public String marshal(Float value) {
        return (ValueConverter.formatFloat(value));
    }

}
