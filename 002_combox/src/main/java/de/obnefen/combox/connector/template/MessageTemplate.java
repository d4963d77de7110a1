/*
 * Base template with a fixed id and name, an optional locale, a set of non-blank values, and a
 * param map that subclass setters fill through the package-private setParam. getValues and
 * getParams return the live collections, so callers see and can change the template's own state.
 */
package de.obnefen.combox.connector.template;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MessageTemplate
{
  private int id;
  private String name;
  private Locale locale;
  private Set<String> values = new HashSet<>();
  private Map<String, String> params = new HashMap<>();

  /**
   * Package-private, so templates are only created inside this package.
   */
  MessageTemplate(final int id, final String name)
  {
    this.id = id;
    this.name = name;
  }

  public int getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public Locale getLocale()
  {
    return locale;
  }

  public void setLocale(final Locale locale)
  {
    this.locale = locale;
  }

  public Set<String> getValues()
  {
    return values;

  }

  /**
   * Null, empty and whitespace-only values are dropped; duplicate values collapse into one entry.
   */
  public void addValue(final String value)
  {
    if (StringUtils.isNotBlank(value))
    {
      values.add(value);
    }
  }

  /**
   * Applies the same blank filter to each element; the array itself must not be null.
   */
  public void addValues(final String[] values)
  {
    for (final String value : values)
    {
      if (StringUtils.isNotBlank(value))
      {
        this.values.add(value);
      }
    }

  }

  public Map<String, String> getParams()
  {
    return params;
  }

  /**
   * A later call with the same key replaces the earlier value, and a null value is stored as is.
   */
  void setParam(final String key, final String value)
  {
    params.put(key, value);
  }

}
