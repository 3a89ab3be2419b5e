// Stand-in for Bukkit's ConfigurationSection: paths use '.' between keys.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);

	ConfigurationSection getConfigurationSection(String path);

	List<String> getStringList(String path);

	int getInt(String path);

	String getString(String path);
}
