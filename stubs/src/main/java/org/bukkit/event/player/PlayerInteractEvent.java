// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

/** A player clicking a block; a left-click that is not cancelled breaks it. */
public class PlayerInteractEvent {

	private final Player player;
	private final Action action;
	private final Block block;
	private boolean cancelled;

	public PlayerInteractEvent(Player player, Action action, Block block) {
		this.player = player;
		this.action = action;
		this.block = block;
	}

	public Player getPlayer() {
		return player;
	}

	public Action getAction() {
		return action;
	}

	public Block getClickedBlock() {
		return block;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
