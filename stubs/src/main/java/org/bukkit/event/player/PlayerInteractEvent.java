// Stand-in for Bukkit's PlayerInteractEvent.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event {
	private final Player player;
	private final Block block;

	/**
	 * Bukkit's constructor also takes an action, an item and a face.
	 */
	public PlayerInteractEvent(Player player, Block block) {
		this.player = player;
		this.block = block;
	}

	public Block getClickedBlock() {
		return block;
	}

	public Player getPlayer() {
		return player;
	}
}
