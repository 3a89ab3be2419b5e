// Stand-in for Bukkit's YamlConfiguration, on snakeyaml. Keys are read as text, so "Treasures.1" finds
// the key that YAML reads as the number 1.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration implements ConfigurationSection {
	private final Map<?, ?> map;

	private YamlConfiguration(Map<?, ?> map) {
		this.map = map;
	}

	public static YamlConfiguration loadConfiguration(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return new YamlConfiguration(new Yaml().load(in));
		} catch (IOException e) {
			throw new IllegalArgumentException("Can't read " + file, e);
		}
	}

	private Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			Object next = null;
			if (value instanceof Map)
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
					if (String.valueOf(entry.getKey()).equals(key))
						next = entry.getValue();
			value = next;
		}
		return value;
	}

	/**
	 * The deep flag is ignored, so only top-level keys come back; Bukkit lists nested paths as
	 * well when it is true.
	 */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (Object key : map.keySet())
			keys.add(String.valueOf(key));
		return keys;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		return new YamlConfiguration((Map<?, ?>) get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		for (Object item : (List<?>) get(path))
			list.add(String.valueOf(item));
		return list;
	}

	/**
	 * A missing path throws here, where Bukkit returns 0.
	 */
	public int getInt(String path) {
		return ((Number) get(path)).intValue();
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}
}
