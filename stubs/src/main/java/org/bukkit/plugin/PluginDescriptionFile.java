// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml. */
public class PluginDescriptionFile {

	private final Map<String, Object> values;

	public PluginDescriptionFile(InputStream in) {
		values = new Yaml().load(in);
	}

	public String getVersion() {
		return String.valueOf(values.get("version"));
	}

	public String getFullName() {
		return values.get("name") + " v" + getVersion();
	}

	public String getMain() {
		return (String) values.get("main");
	}

	/** Each command's name with its keys, such as description and usage. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) values.get("commands");
	}
}
