/*
 * Template id 0, testTemplate, with a single param1 value.
 */
package de.obnefen.combox.connector.template;

public class TestTemplate extends MessageTemplate
{
  TestTemplate()
  {
    super(0, "testTemplate");
  }

  public void setParam1(final String v)
  {
    setParam("param1", v);
  }

}
