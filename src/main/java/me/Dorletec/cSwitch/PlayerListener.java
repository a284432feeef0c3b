/*
 * Reacts to player events for the plugin. On join it may report a newer release and forces the
 * joiner into the server-wide mode held in cMode. On sign edits it marks valid mode signs by
 * prefixing the second line with a green color code, and on left-clicks it activates signs marked
 * that way, so only signs created with permission are active. The plugin's destroy set lets a
 * player skip activation once in order to break a sign.
 */
package me.Dorletec.cSwitch;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;

public class PlayerListener implements Listener {

	/**
	 * Gives access to cMode, destroy, toggle and versionCheck on the running plugin.
	 */
	private final CSwitch plugin;

	public PlayerListener(CSwitch instance) {
		plugin = instance;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		// Each join by a permitted player triggers a network version fetch through versionCheck.
		if (player.hasPermission("cswitch.version")) {
			final PluginDescriptionFile pdffile = plugin.getDescription();
			final double currentVersion = Double.valueOf(CSwitch
					.replaceAllButFirst(pdffile.getVersion(), ".", ""));
			final String[] lVers = plugin.versionCheck();
			final double latestVersion = Double.valueOf(lVers[0]);
			if (Double.compare(latestVersion, currentVersion) > 0) {
				player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
						+ ChatColor.DARK_GREEN + "New version " + lVers[1]
						+ " is out!");
				player.sendMessage(ChatColor.YELLOW
						+ "[cSwitch] "
						+ ChatColor.DARK_GREEN
						+ "You can download it from dev.bukkit.org/server-mods/cswitch");
			}
		}
		// Runs for every joiner and overrides whatever mode the player had, so all joiners match
		// the last server toggle.
		if (plugin.cMode)
			player.setGameMode(GameMode.CREATIVE);
		else
			player.setGameMode(GameMode.SURVIVAL);
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		final Player player = event.getPlayer();
		final Action action = event.getAction();

		// A pending dmodesign entry is used up by any block left-click, sign or not, and the event
		// is left uncancelled so the block can be broken.
		if (action == Action.LEFT_CLICK_BLOCK
				&& plugin.destroy.contains(player)) {
			plugin.destroy.remove(player);
			return;
		}
		// Right-clicks and air clicks never activate signs.
		if (action != Action.LEFT_CLICK_BLOCK)
			return;
		final Block block = event.getClickedBlock();
		final BlockState state = block.getState();
		if (state instanceof Sign) {
			final Sign sign = (Sign) state;
			// getLine(1) is the sign's second line; the §2 prefix comes from onSignChange, so a
			// sign typed without permission never matches.
			if (sign.getLine(1).equalsIgnoreCase("§2[mode]")
					|| sign.getLine(1).equalsIgnoreCase("§2[cswitch]")) {
				// 1 and 0 are aliases for creative and survival; equals makes them exact, while
				// the words ignore case.
				if (sign.getLine(2).equalsIgnoreCase("creative")
						|| sign.getLine(2).equals("1"))
					if (player.hasPermission("cswitch.crsu"))
						player.setGameMode(GameMode.CREATIVE);
					else
						player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
								+ ChatColor.RED
								+ "You do not have permission to do that!");
				else if (sign.getLine(2).equalsIgnoreCase("survival")
						|| sign.getLine(2).equals("0"))
					if (player.hasPermission("cswitch.crsu"))
						player.setGameMode(GameMode.SURVIVAL);
					else
						player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
								+ ChatColor.RED
								+ "You do not have permission to do that!");
				else if (sign.getLine(2).equalsIgnoreCase("toggle"))
					if (player.hasPermission("cswitch.toggle"))
						plugin.toggle(player);
					else
						player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
								+ ChatColor.RED
								+ "You do not have permission to do that!");
				// Cancelled for every marked sign, even when the third line matches nothing or
				// permission is missing, so the click never breaks the sign.
				event.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onSignChange(SignChangeEvent event) {
		final Player player = event.getPlayer();
		// Matches unprefixed text here; after the prefix below, the stored line becomes §2[mode]
		// or §2[cswitch], the form onPlayerInteract looks for.
		if (event.getLine(1).equalsIgnoreCase("[mode]")
				|| event.getLine(1).equalsIgnoreCase("[cswitch]")) {
			if (event.getLine(2).equalsIgnoreCase("creative")
					|| event.getLine(2).equals("1"))
				if (player.hasPermission("cswitch.crsu")) {
					event.setLine(1, "§2" + event.getLine(1));
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN
							+ "Creative sign successfully created");
				} else {
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED
							+ "You do not have permission to do that!");
					// Cancelled so the sign text is not changed and the sign is never marked.
					event.setCancelled(true);
				}
			else if (event.getLine(2).equalsIgnoreCase("survival")
					|| event.getLine(2).equals("0"))
				if (player.hasPermission("cswitch.crsu")) {
					event.setLine(1, "§2" + event.getLine(1));
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN
							+ "Survival sign successfully created");
				} else {
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED
							+ "You do not have permission to do that!");
					event.setCancelled(true);
				}
			else if (event.getLine(2).equalsIgnoreCase("toggle"))
				if (player.hasPermission("cswitch.toggle")) {
					event.setLine(1, "§2" + event.getLine(1));
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN
							+ "Toggle sign successfully created");
				} else {
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED
							+ "You do not have permission to do that!");
					event.setCancelled(true);
				}
		}
	}
}
