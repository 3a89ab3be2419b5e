/*
 * Each test runs the plug-in the way StandInServer loads it, then checks what players were shown
 * and which rows the plug-in left in its SQLite files. start wipes the data folder, can write a
 * config.yml, builds a new server and loads the plug-in, so the only state shared between tests
 * (the folder and the static Treasure.yaml) is rebuilt every time. The tests then feed place and
 * click lines to server.play and read server.printed, server.blocks and the two databases.
 */
package me.ds1995.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.junit.Test;

import standin.StandInServer;

/**
 * Each job through the plug-in as the stand-in server loads it, on a fresh data folder.
 */
public class TreasureTest {

	/**
	 * This relative path must match the data folder the loader derives from the plug-in's name;
	 * connect reads the databases under it.
	 */
	private static final File folder = new File("plugins/Treasure Block");
	// one treasure set and one random block, so the roll is certain
	private static final String oneTreasure = "Treasures:\n  1:\n    items: ['276:1 16:5 34:3', '264:2', '~:~']\n"
			+ "Random blocks: [4]\nMaximum random amount: 1\nMessage: '{name} found{items}, {amount left} left'\n";
	/**
	 * A new instance per test, whose constructor also points Bukkit's static server at it.
	 */
	private StandInServer server;

	/**
	 * With null, saveDefaultConfig copies the jar's config.yml; otherwise the file is written
	 * before load, so saveDefaultConfig finds it and keeps it.
	 */
	private void start(String config) throws Exception {
		delete(folder);
		if (config != null) {
			folder.mkdirs();
			Files.write(new File(folder, "config.yml").toPath(), config.getBytes("UTF-8"));
		}
		server = new StandInServer();
		server.load(getClass().getClassLoader());
	}

	/**
	 * Removes children before their parent, since File.delete fails on a directory that is not
	 * empty; listFiles gives null for a missing path, so a missing folder passes.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File child : files)
				delete(child);
		file.delete();
	}

	private static Connection connect(String database) throws SQLException {
		return DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/" + database);
	}

	// each row as its columns joined by spaces
	private static List<String> rows(String database, String select) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection c = connect(database); ResultSet rs = c.createStatement().executeQuery(select)) {
			while (rs.next()) {
				String row = rs.getString(1);
				// For example, a locations row (1, 1, 64, 1, world) becomes "1 1 64 1 world".
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
					row += " " + rs.getString(i);
				rows.add(row);
			}
		}
		return rows;
	}

	@Test
	public void startWritesConfigCreatesTablesAndRegistersListener() throws Exception {
		start(null);
		// The config.yml from the jar defines two treasure sets.
		assertEquals(2, Treasure.yaml.getConfigurationSection("Treasures").getKeys(false).size());
		// the default treasures run through both tables
		server.play("place Steve world 1 64 1 SPONGE treasure.create");
		server.play("click Steve world 1 64 1 treasure.collect");
		String broadcast = server.printed.get(server.printed.size() - 1);
		// Only one sponge was created, so after collecting it none are left.
		assertTrue(broadcast, broadcast.matches("Steve found a treasure:( \\d+x [A-Z_]+)+! Treasures left: 0"));
	}

	@Test
	public void createStoresEachSpongeUnderTheNextId() throws Exception {
		start(null);
		server.play("place Steve world 1 64 1 SPONGE treasure.create");
		server.play("place Steve nether -5 70 9 SPONGE treasure.create");
		assertEquals(Arrays.asList("[Steve] Treasure created!", "[Steve] Treasure created!"), server.printed);
		// Ids follow creation order, and each row's columns are in table order: id, x, y, z,
		// world.
		assertEquals(Arrays.asList("1 1 64 1 world", "2 -5 70 9 nether"), rows("Locations.db", "SELECT * FROM locations"));
	}

	@Test
	public void createNeedsThePermissionAndASponge() throws Exception {
		start(null);
		server.play("place Alex world 1 64 1 SPONGE");
		server.play("place Alex world 2 64 1 STONE treasure.create");
		// Without the permission, the place is refused and cancelled. A stone placed with the
		// permission prints nothing and is not cancelled, and neither place adds a row.
		assertEquals(Arrays.asList("[Alex] You can't create a treasure (place a sponge)",
				"(cancelled) place Alex world 1 64 1 SPONGE"), server.printed);
		assertEquals(Arrays.asList(), rows("Locations.db", "SELECT * FROM locations"));
	}

	@Test
	public void collectGivesTheItemsAndCountsTheFinds() throws Exception {
		start(oneTreasure);
		server.play("place Steve world 1 64 1 SPONGE treasure.create");
		server.play("place Steve world 2 64 1 SPONGE treasure.create");
		// Cleared so that only the output of the collect is compared.
		server.printed.clear();
		server.play("click Steve world 1 64 1 treasure.collect");
		// '276:1 16:5 34:3' gives one DIAMOND_SWORD with enchantments 16 at level 5 and 34 at
		// level 3. '~:~' draws from the random blocks [4] with a maximum of 1, giving 1x
		// COBBLESTONE. The message lists every item and counts the one sponge still registered.
		assertEquals(Arrays.asList("[Steve] + 1x DIAMOND_SWORD DAMAGE_ALL:5 DURABILITY:3", "[Steve] + 2x DIAMOND",
				"[Steve] + 1x COBBLESTONE", "Steve found 1x DIAMOND_SWORD 2x DIAMOND 1x COBBLESTONE, 1 left"), server.printed);
		// The collected sponge is replaced by air.
		assertEquals(Material.AIR, server.blocks.get("world 1 64 1").getType());
		// Only the collected treasure's row is deleted.
		assertEquals(Arrays.asList("2"), rows("Locations.db", "SELECT id FROM locations"));
		assertEquals(Arrays.asList("Steve 1"), rows("Players.db", "SELECT * FROM players"));
		server.play("click Steve world 2 64 1 treasure.collect");
		// The second find updates Steve's existing row rather than adding one.
		assertEquals(Arrays.asList("Steve 2"), rows("Players.db", "SELECT * FROM players"));
		// each click closes the connections it opened
		for (File fd : new File("/proc/self/fd").listFiles())
			assertTrue(!fd.getCanonicalPath().endsWith("Locations.db"));
	}

	@Test
	public void collectNeedsThePermissionAndARowInTheSpongesWorld() throws Exception {
		start(null);
		server.play("place Steve world 1 64 1 SPONGE treasure.create");
		server.play("place Steve nether 1 64 1 SPONGE treasure.create");
		server.play("place Steve nether 5 64 5 SPONGE treasure.create");
		// The nether sponges stay placed as blocks but lose their rows.
		try (Connection c = connect("Locations.db"); PreparedStatement s = c.prepareStatement("DELETE FROM locations WHERE world = ?")) {
			s.setString(1, "nether");
			s.executeUpdate();
		}
		server.printed.clear();
		server.play("click Alex world 1 64 1");
		server.play("click Steve nether 1 64 1 treasure.collect");
		server.play("click Steve nether 5 64 5 treasure.collect");
		// No block was placed at 9 64 9, so the event carries a null block and nothing is printed
		// for it.
		server.play("click Steve world 9 64 9 treasure.collect");
		assertEquals(Arrays.asList("[Alex] You don't have permissions to collect treasures!", "(cancelled) click Alex world 1 64 1",
				"[Steve] This treasure is NOT registered", "[Steve] This treasure is NOT registered"), server.printed);
		// Clicks that are refused or unregistered leave the table unchanged.
		assertEquals(Arrays.asList("1 1 64 1 world"), rows("Locations.db", "SELECT * FROM locations"));
	}

}
