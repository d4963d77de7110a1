/*
 * Unwraps the RESULT element of a GetOrder reply down to its RESPONSE. If RESPONSE is missing,
 * response stays null.
 */
package de.obnefen.combox.connector.dmsvw.message.response.getorder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultType", propOrder = {
    "response"
})
public class ResultType {

    @XmlElement(name = "RESPONSE", required = true)
    public ResponseType response;

}
