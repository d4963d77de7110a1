/*
 * Wraps a repeated ERROR element. Unlike ErrorType.topic, this list has no initializer, so it
 * stays null when no ERROR element is present.
 */
package de.obnefen.combox.connector.dmsvw.message;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExceptionType", propOrder = { "error" })
public class ExceptionType {

    @XmlElement(name = "ERROR")
    public List<ErrorType> error;

}
