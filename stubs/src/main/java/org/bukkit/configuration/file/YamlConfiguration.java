// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

	private Map<String, Object> values = new HashMap<String, Object>();

	/** Throws when the file is missing or is not a YAML map, and then keeps the values it had. */
	public void load(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			final Map<String, Object> loaded = new Yaml().load(in);
			values = loaded == null ? new HashMap<String, Object>() : loaded;
		}
	}

	public boolean getBoolean(String path, boolean def) {
		final Object value = values.get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public String getString(String path, String def) {
		final Object value = values.get(path);
		return value == null ? def : value.toString();
	}
}
