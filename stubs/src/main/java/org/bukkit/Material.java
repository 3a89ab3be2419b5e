// Stand-in for Bukkit's Material: the legacy ids that config.yml and the tests use.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), SPONGE(19), DIAMOND(264), GOLD_INGOT(266), DIAMOND_SWORD(276);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material m : values())
			if (m.id == id)
				return m;
		return null;
	}
}
