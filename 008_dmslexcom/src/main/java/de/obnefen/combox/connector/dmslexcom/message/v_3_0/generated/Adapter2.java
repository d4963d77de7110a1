/*
 * Converts XML text to Float and back for float-valued fields, handing parsing and formatting to
 * ValueConverter; AdditionalDiscount and ArticleData use it.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter2
        extends XmlAdapter<String, Float>
{

    @Override
    public Float unmarshal(String value) {
        return (de.obnefen.combox.support.ValueConverter.parseFloat(value));
    }

    @Override
    public String marshal(Float value) {
        return (de.obnefen.combox.support.ValueConverter.formatFloat(value));
    }

}
