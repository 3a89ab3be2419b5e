package me.ds1995.treasure;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The main class: loads config.yml, creates the tables that listener reads and writes, and registers it.
 */
public class Treasure extends JavaPlugin {

public static YamlConfiguration yaml;

@Override
public void onEnable() {
	
	saveDefaultConfig();
	yaml = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
	// listener opens its databases in here
	new File(getDataFolder(), "Database").mkdirs();
	listener l = new listener();
	
	try {
		
		// Column orders are those of listener's INSERTs.
		l.connectloc();
		Statement s = listener.connectlocation.createStatement();
		s.executeUpdate("CREATE TABLE IF NOT EXISTS locations (id INTEGER, x INTEGER, y INTEGER, z INTEGER, world TEXT)");
		s.close();
		listener.connectlocation.close();
		
		l.connectplay();
		s = listener.connectplayer.createStatement();
		s.executeUpdate("CREATE TABLE IF NOT EXISTS players (player TEXT, found INTEGER)");
		s.close();
		listener.connectplayer.close();
		
	} catch (SQLException e) {
		System.out.println("Can't create the database tables");
		e.printStackTrace();
	}
	
	getServer().getPluginManager().registerEvents(l, this);
	
}

}
