/*
 * Switches a player's game mode when they left-click a sign whose second line reads [mode] or
 * [cswitch], and reads the target mode from the third line. A player held in the plugin's destroy
 * collection has one interaction skipped and is then removed from it. Creative and survival need
 * cswitch.crsu, while toggle needs cswitch.toggle and is handed to the plugin.
 */
package me.Dorletec.cSwitch;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class SignPlayerListener implements Listener {
    private final CSwitch plugin;

    public SignPlayerListener(CSwitch instance) {
        plugin = instance;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
    	// The destroy entry is used up here, so only that player's next interaction is skipped,
    	// and that event is not cancelled.
    	if (plugin.destroy.contains(player)) {
    		plugin.destroy.remove(player);
    		return;
    	}
        Action action = event.getAction();
        if (action != Action.LEFT_CLICK_BLOCK) {
        	return;
        }
        Block block = event.getClickedBlock();
        BlockState state = block.getState();
        if (!(state instanceof Sign)) {
        	return;
        }
        Sign sign = (Sign) state; 
       	// getLine is zero-based, so index 1 is the sign's second line, and the match ignores case.
       	if (!sign.getLine(1).equalsIgnoreCase("[mode]") && !sign.getLine(1).equalsIgnoreCase("[cswitch]")) {
       		return;
       	}
    	// The values "1" and "0" are accepted as numeric forms of creative and survival.
    	if (sign.getLine(2).equalsIgnoreCase("creative") || sign.getLine(2).equalsIgnoreCase("1")) {
    		if (player.hasPermission("cswitch.crsu")) {
    			player.setGameMode(GameMode.CREATIVE);
    		}
            else {
            	player.sendMessage(ChatColor.YELLOW + "[cSwitch] " + ChatColor.RED + "You do not have permission to do that!");
            }
    	}
    	else if (sign.getLine(2).equalsIgnoreCase("survival") || sign.getLine(2).equalsIgnoreCase("0")) {
    		if (player.hasPermission("cswitch.crsu")) {
    			player.setGameMode(GameMode.SURVIVAL);
    		}
    		else {
            	player.sendMessage(ChatColor.YELLOW + "[cSwitch] " + ChatColor.RED + "You do not have permission to do that!");
            }
    	}
    	else if (sign.getLine(2).equalsIgnoreCase("toggle")) {
    		if (player.hasPermission("cswitch.toggle")) {
				plugin.toggle(null, player, true);
    		}
    		else {
            	player.sendMessage(ChatColor.YELLOW + "[cSwitch] " + ChatColor.RED + "You do not have permission to do that!");
            }
    	}
    	// This runs for every sign with a matching header, even when the third line is unknown or
    	// permission is denied, so the left-click never affects the sign.
    	event.setCancelled(true);
    }
}
