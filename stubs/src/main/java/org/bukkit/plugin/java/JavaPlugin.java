// Stand-in for Bukkit's JavaPlugin. The server that loads the plug-in sets its data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private File dataFolder;

	public void onEnable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	// Copies config.yml from the plug-in's jar into its data folder, unless one is there.
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists())
			return;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			dataFolder.mkdirs();
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new IllegalStateException("Can't save " + file, e);
		}
	}
}
