// Stand-in for a Bukkit server: loads plugins/*.jar, plays the players' place and click lines read from
// standard input (see README) and prints what players see.
package standin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
	public final List<String> printed = new ArrayList<String>();
	public final Map<String, Block> blocks = new HashMap<String, Block>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars)
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader()));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine())
			server.play(in.nextLine());
	}

	public StandInServer() {
		Bukkit.setServer(this);
	}

	// Creates the main class that plugin.yml names, gives it plugins/<name> and enables it.
	public void load(ClassLoader loader) throws Exception {
		Map<?, ?> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		Field dataFolder = JavaPlugin.class.getDeclaredField("dataFolder");
		dataFolder.setAccessible(true);
		dataFolder.set(plugin, new File("plugins", (String) description.get("name")));
		plugin.onEnable();
	}

	public void play(String line) {
		String[] words = line.trim().split(" +");
		boolean place = words[0].equals("place");
		String at = words[2] + " " + words[3] + " " + words[4] + " " + words[5];
		Player player = new Person(words[1], Arrays.asList(words).subList(place ? 7 : 6, words.length));
		Block block = place ? new Spot(words) : blocks.get(at);
		Event event = place ? new BlockPlaceEvent(block, player) : new PlayerInteractEvent(player, block);
		callEvent(event);
		if (event.isCancelled())
			print("(cancelled) " + line);
		else if (place)
			blocks.put(at, block);
	}

	private void print(String text) {
		System.out.println(text);
		printed.add(text);
	}

	/**
	 * Prints the message once and always returns 1, where Bukkit sends it to each online player
	 * and returns how many received it.
	 */
	public int broadcastMessage(String message) {
		print(message);
		return 1;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored; listeners are only kept in registration order.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	// Hands the event to each @EventHandler method whose parameter takes it.
	public void callEvent(Event event) {
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
	}

	private class Person implements Player, PlayerInventory {
		private final String name;
		private final List<String> permissions;

		Person(String name, List<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			print("[" + name + "] " + message);
		}

		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}

		public PlayerInventory getInventory() {
			return this;
		}

		/**
		 * Does nothing here, where Bukkit resends the inventory to the client.
		 */
		public void updateInventory() {
		}

		/**
		 * Prints each item and returns an empty map, so nothing is ever left over, unlike Bukkit,
		 * which returns the items that did not fit.
		 */
		public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
			for (ItemStack item : items)
				print("[" + name + "] + " + item);
			return new HashMap<Integer, ItemStack>();
		}
	}

	private static class Spot implements Block, World {
		private final String world;
		private final int x, y, z;
		private Material type;

		// from the words of a place line
		Spot(String[] words) {
			world = words[2];
			x = Integer.parseInt(words[3]);
			y = Integer.parseInt(words[4]);
			z = Integer.parseInt(words[5]);
			type = Material.valueOf(words[6]);
		}

		public Material getType() {
			return type;
		}

		public void setType(Material type) {
			this.type = type;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getZ() {
			return z;
		}

		public World getWorld() {
			return this;
		}

		public String getName() {
			return world;
		}
	}
}
