/*
 * Message holding PluginState entries, serialized under the JSON name "states" rather than the
 * field name.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PluginStates extends BasicMessage
{
	@JsonProperty("states")
	public List<PluginState> pluginStates = new ArrayList<>();
}
