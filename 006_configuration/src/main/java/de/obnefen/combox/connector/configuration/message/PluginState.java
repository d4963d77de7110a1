/*
 * Status entry for one component: name, a MessageType, a version and a text. It does not extend
 * BasicMessage, so it carries no message lists of its own.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PluginState
{
	@JsonProperty("component")
	public String component;
	
	@JsonProperty("type")
	public MessageType type;
	
	@JsonProperty("version")	
	public String version;
	
	@JsonProperty("text")
	public String text;	
	
	public PluginState()
	{		
	}
	
	public PluginState(String component, MessageType type, String version, String text)
	{
		this.component       = component;
		this.type            = type;
		this.version         = version;
		this.text            = text;
	}			

}
