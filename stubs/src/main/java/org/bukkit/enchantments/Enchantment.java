// Stand-in for Bukkit's Enchantment: a few, by legacy id.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {
	private static final Map<Integer, String> names = new HashMap<Integer, String>();
	static {
		names.put(16, "DAMAGE_ALL");
		names.put(34, "DURABILITY");
	}

	private final String name;

	private Enchantment(String name) {
		this.name = name;
	}

	/**
	 * Knows only ids 16 and 34; other ids give null.
	 */
	public static Enchantment getById(int id) {
		return names.containsKey(id) ? new Enchantment(names.get(id)) : null;
	}

	@Override
	public String toString() {
		return name;
	}
}
