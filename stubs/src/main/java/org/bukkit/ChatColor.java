// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit;

public enum ChatColor {
	YELLOW('e'), RED('c'), DARK_GREEN('2');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
