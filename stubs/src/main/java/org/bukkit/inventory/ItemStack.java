// Stand-in for Bukkit's ItemStack.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemStack {
	private String text;

	public ItemStack(int typeId, int amount) {
		text = amount + "x " + Material.getMaterial(typeId);
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		text += " " + enchantment + ":" + level;
	}

	/**
	 * Gives "count x TYPE NAME:level", unlike Bukkit's ItemStack text.
	 */
	@Override
	public String toString() {
		return text;
	}
}
