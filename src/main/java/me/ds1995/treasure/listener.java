/*
 * Bukkit listener that records placed sponges as treasures in a SQLite table of block locations
 * and rewards players who click them. Placing a sponge with the create permission inserts a row
 * with the next id. Clicking a sponge with the collect permission looks up rows at those
 * coordinates, deletes each one whose world matches, and calls treasure. treasure picks a random
 * numbered treasure from the YAML config in Treasure.yaml, gives its items, broadcasts the
 * configured message and counts the find per player in a second SQLite database. Both static
 * connections are opened afresh before each use and closed after it.
 */
package me.ds1995.treasure;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class listener implements Listener {
 
/**
 * Shared by both handlers and treasure and reassigned by every connectloc call, so treasure saves
 * and restores it while the interact handler still holds open results on it.
 */
public static Connection connectlocation;
public static Connection connectplayer;

public void connectloc() {
	
	try {
		// On failure this only logs, and the field keeps whatever value it had before.
		connectlocation = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
		
	} catch (SQLException e) {
		System.out.println("Can't connect to locations database");
		e.printStackTrace();
	}
	
	
}

public void connectplay() {
	
	try {
		connectplayer = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
		
	} catch (SQLException e) {
		System.out.println("Can't connect to player database");
		e.printStackTrace();
	}
	
	
}

@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		
		Block b = e.getBlock();
			if (b.getType() == Material.SPONGE) {
				
				Player p = e.getPlayer();
				
				if (!p.hasPermission("treasure.create")) {
					
					p.sendMessage("You can't create a treasure (place a sponge)");
					// Cancelling the event keeps the sponge from being placed.
					e.setCancelled(true);
					
				} else {
				
					try {
						
						connectloc();
						Statement s = connectlocation.createStatement();
						String count = "SELECT COUNT(*) AS numbers FROM locations";
						java.sql.ResultSet rs = s.executeQuery(count);
						
						int amount = rs.getInt("numbers");
						int id = 0;
						
						// An empty table keeps id at 0, so the first treasure gets id 1. Otherwise
						// the highest id plus one is used, e.g. a max of 7 gives 8.
						if (amount > 0) {
							
							String select = "SELECT MAX(id) AS high FROM locations";
							java.sql.ResultSet rs2 = s.executeQuery(select);
							id = rs2.getInt("high");
							
						}
						
						id++;
						int x = b.getX();
						int y = b.getY();
						int z = b.getZ();
						// quotes doubled so the name stays inside the SQL string literal
						String world = b.getWorld().getName().replace("'", "''");
						
						// Columns in order are id, x, y, z, world. Only the world name is text, so
						// only it needs quoting.
						String add = "INSERT INTO locations VALUES (" + id + ", " + x + ", " + y + ", " + z + ", '" + world + "')";
						rs.close();
						s.executeUpdate(add);
						s.close();
						connectlocation.close();
						p.sendMessage("Treasure created!");
						
					} catch (SQLException e1) {
						p.sendMessage("Something went wrong! Check your console!");
						e1.printStackTrace();
						// The placement is undone when the row can't be stored, so the sponge is
						// never left in the world unrecorded.
						e.setCancelled(true);
					}
					
				}
				
			}
			
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e2) {
	
		Block b = e2.getClickedBlock();
			// getClickedBlock gives null for clicks on air.
			if (b != null) {
				if (b.getType() == Material.SPONGE) {
					
					Player p = e2.getPlayer();
					
					if (!p.hasPermission("treasure.collect")) {
						
						p.sendMessage("You don't have permissions to collect treasures!");
						e2.setCancelled(true);
						
					} else {
						
						connectloc();
						
						int x = b.getX();
						int y = b.getY();
						int z = b.getZ();
						String world = b.getWorld().getName();
						
						try {
							
							Statement s = connectlocation.createStatement();
							
							// Only the coordinates filter in SQL; the world is compared in Java
							// below, ignoring case.
							String count = "SELECT COUNT(*) AS count FROM locations WHERE x=" + x + " AND y=" + y + " AND z=" + z;
							String select = "SELECT * FROM locations WHERE x=" + x + " AND y=" + y + " AND z=" + z;
							
							java.sql.ResultSet rs = s.executeQuery(count);
							
							if (rs.getInt("count") > 0) {
								
								java.sql.ResultSet rs2 = s.executeQuery(select);
								
								while (rs2.next()) {
										
									String world2;
									
									// A row with no world matches whatever world the clicked block
									// is in.
									if (rs2.getString("world") == null) {
										
										int id = rs2.getInt("id");
										String remove = "DELETE FROM locations WHERE id=" + id;
										s.executeUpdate(remove);
										// Each matching row is deleted and gives one reward, and
										// the block becomes air so it can't be collected again.
										treasure(p);
										b.setType(Material.AIR);
										
									} else {
										System.out.println(world);
										world2 = rs2.getString("world");
										System.out.println(world2);
										if (world2.equalsIgnoreCase(world)) {
										
											int id = rs2.getInt("id");
											String remove = "DELETE FROM locations WHERE id=" + id;
											s.executeUpdate(remove);
											treasure(p);
											b.setType(Material.AIR);
											
										} else {
											
											// Sent once for each row whose world differs, even if
											// another row at the same coordinates matched.
											p.sendMessage("This treasure is NOT registered");
											
										}
										
									}

								}

								rs2.close();
								rs.close();
								s.close();
								connectlocation.close();
								
							} else {
								
								p.sendMessage("This treasure is NOT registered");
								rs.close();
								s.close();
								connectlocation.close();
								return;
								
							}
								
						} catch (SQLException e) {
							p.sendMessage("Something went wrong! Contact a moderator!");
							e.printStackTrace();
							try {
								connectlocation.close();
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
						}

					}
					
				}
				
			}
	}
	
	private void treasure(Player p) {
		
		// Treasure keys are read as 1..count. With three keys, number is 1, 2 or 3, and 2 reads
		// Treasures.2.items.
		int count = Treasure.yaml.getConfigurationSection("Treasures").getKeys(false).size();
		Random treasure = new Random();
		int number = 1 + treasure.nextInt(count);
		String number2 = Integer.toString(number);
		List<String> list = Treasure.yaml.getStringList("Treasures." + number2 + ".items");
		PlayerInventory pi = p.getInventory();
		ItemStack is;
		
		// Builds the {items} text, adding " <amount>x <material name>" for each entry.
		String c = "";
		for (String item : list) {
			
			is = null;
			
			// Entries are "id:amount" or "id:amount ench:level ...". For example, "5:2 16:3" gives
			// two of item 5 carrying enchantment 16 at level 3.
			if (item.contains(" ")) {
				
				int itema = 0;
				int itemb = 0;
				
				String[] itemsplit = item.split(" ");
				for (String itemsplit2 : itemsplit) {
					// first token is "id:amount", the following ones are "enchantment:level"
					if (itemsplit2 == itemsplit[0]) {

						String[] item2 = itemsplit2.split(":");
						
						// A "~" id picks from Random blocks: the list is keyed 1..n and
						// 1+nextInt(n) chooses one, e.g. n=4 picks key 1 to 4. An empty list makes
						// nextInt throw.
						if (item2[0].contains("~")) {
							List<String> list1 = Treasure.yaml.getStringList("Random blocks");
							HashMap<Integer, String> hm = new HashMap<Integer, String>();
							int hm2 = 0;
							for (String list2 : list1) {
								hm2++;
								hm.put(hm2, list2);
							}
							Random hm3 = new Random();
							int hmn = 1 + hm3.nextInt(hm2);
							itema = Integer.valueOf(hm.get(hmn));
						} else 
							itema = Integer.valueOf(item2[0]);
						
						// A "~" amount gives a number from 1 up to Maximum random amount,
						// inclusive.
						if (item2[1].contains("~")) {
							int max = Treasure.yaml.getInt("Maximum random amount");
							Random ma = new Random();
							int ma2 = 1 + ma.nextInt(max);
							itemb = ma2;
						} else 
							itemb = Integer.valueOf(item2[1]);
						
						is = new ItemStack (itema, itemb);
						
					} else {
						
						String[] ench = itemsplit2.split(":");
						int encha = Integer.valueOf(ench[0]);
						int enchb = Integer.valueOf(ench[1]);
						Enchantment enchant = Enchantment.getById(encha);
						
						// The unsafe variant accepts levels above an enchantment's normal maximum
						// and items it wouldn't normally apply to.
						is.addUnsafeEnchantment(enchant, enchb);
						
					}
					
				}
				
				pi.addItem(is);
				String d = Material.getMaterial(itema).name();
				p.updateInventory();
				
				c += " " + itemb + "x " + d;
				
			} else {
				
				// Same id and amount parsing as the first token above, for entries without
				// enchantments.
				String[] item2 = item.split(":");
				int itema = 0;
				int itemb = 0;
				
				if (item2[0].contains("~")) {
					List<String> list1 = Treasure.yaml.getStringList("Random blocks");
					HashMap<Integer, String> hm = new HashMap<Integer, String>();
					int hm2 = 0;
					for (String list2 : list1) {
						hm2++;
						hm.put(hm2, list2);
					}
					Random hm3 = new Random();
					int hmn = 1 + hm3.nextInt(hm2);
					itema = Integer.valueOf(hm.get(hmn));
				} else 
					itema = Integer.valueOf(item2[0]);
				
				if (item2[1].contains("~")) {
					int max = Treasure.yaml.getInt("Maximum random amount");
					Random ma = new Random();
					int ma2 = 1 + ma.nextInt(max);
					itemb = ma2;
				} else 
					itemb = Integer.valueOf(item2[1]);

				is = new ItemStack (itema, itemb);
				
				pi.addItem(is);
				String d = Material.getMaterial(itema).name();
				p.updateInventory();
				
				c += " " + itemb + "x " + d;
				
			}

		}
		
		String e = Treasure.yaml.getString("Message");
		
		if (e.contains("{name}")) {
			String player = p.getName();
			e = e.replace("{name}", player);
		}
		// Counted after the handler's delete, so it is the number of treasures still registered.
		if (e.contains("{amount left}")) {
			
			// the interact handler's own connection, put back after the count
			Connection held = connectlocation;
			connectloc();
			
			try {
				
				Statement s = connectlocation.createStatement();
				String collect = "SELECT COUNT(*) AS left FROM locations";
				java.sql.ResultSet rs = s.executeQuery(collect);
				int left = rs.getInt("left");
				String left2 = Integer.toString(left);
				e = e.replace("{amount left}", left2);
				rs.close();
				s.close();
				connectlocation.close();
				
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// Without this, the handler's later close would hit the already closed count
			// connection and leave its own connection open.
			connectlocation = held;
			
		}
		if (e.contains("{items}")) {
			e = e.replace("{items}", c);
		}
		
		Bukkit.getServer().broadcastMessage(e);
		
		// Keeps a per-player tally of treasures found in the players table.
		connectplay();
		
		try {
			
			Statement s = connectplayer.createStatement();
			// quotes doubled so the name stays inside the SQL string literal
			String playername = p.getName().replace("'", "''");
			String player2 = "SELECT COUNT(*) AS done FROM players WHERE player='" + playername + "'";
			String playerrow = "SELECT * FROM players WHERE player='" + playername + "'";
			java.sql.ResultSet rs = s.executeQuery(player2);
			
			// An existing player's found is incremented, e.g. 4 becomes 5. A new player gets a row
			// with found set to 1.
			if (rs.getInt("done") > 0) {
				
				java.sql.ResultSet rsr = s.executeQuery(playerrow);
				int found = rsr.getInt("found");
				while (rsr.next()) {
					
					found = rsr.getInt("found");
					found++;
					String back = "UPDATE players SET found=" + found + " WHERE player='" + playername + "'";
					s.executeUpdate(back);
					
				}
				
			} else {
				
				// Columns in order are player name, then found count.
				String back = "INSERT INTO players VALUES ('" + playername + "', " + 1 + ")";
				s.executeUpdate(back);
				
			}
			
			rs.close();
			s.close();
			connectplayer.close();
			
		} catch (SQLException e1) {
			e1.printStackTrace();
			try {
				connectplayer.close();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
		
	}

}
