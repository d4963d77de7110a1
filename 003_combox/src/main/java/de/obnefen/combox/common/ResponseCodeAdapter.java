/*
 * JAXB adapter that converts ResponseCode values to and from strings. marshal and unmarshal
 * delegate to public helpers, so other code can do the same conversion outside JAXB.
 */
package de.obnefen.combox.common;

import de.obnefen.combox.connector.relayclient.message.ResponseAction.ResponseCode;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ResponseCodeAdapter extends XmlAdapter<String, ResponseCode> {

  public ResponseCode unmarshalCode(String val) {
    return ResponseCode.findByValue(val);
  }

  public String marshalCode(ResponseCode code) {
    // A null code yields null instead of failing on toString.
    if (code == null) {
      return null;
    }
    return code.toString();
  }

  @Override
  public String marshal(ResponseCode v) {
    return marshalCode(v);
  }

  @Override
  public ResponseCode unmarshal(String v) {
    return unmarshalCode(v);
  }

}
