// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	private final Collection<String> permissions;
	private GameMode gameMode;

	public Player(String name, GameMode gameMode, Collection<String> permissions) {
		super(name);
		this.gameMode = gameMode;
		this.permissions = permissions;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	/** Players never leave this stand-in, so everyone it knows is online. */
	public boolean isOnline() {
		return true;
	}
}
