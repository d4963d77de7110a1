package de.obnefen.combox.common;

import de.obnefen.combox.connector.relayclient.message.ResponseAction.ResponseCode;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ResponseCodeAdapter extends XmlAdapter {

  public ResponseCode unmarshalCode(String val) {
    return ResponseCode.findByValue(val);
  }

  public String marshalCode(ResponseCode code) {
    if (code == null) {
      return null;
    }
    return code.toString();
  }

  @Override
  public Object marshal(Object v) {
    return marshalCode((ResponseCode)v);
  }

  @Override
  public Object unmarshal(Object v) {
    return unmarshalCode((String)v);
  }

}
