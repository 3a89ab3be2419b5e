// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public interface Player {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);

	PlayerInventory getInventory();

	void updateInventory();
}
