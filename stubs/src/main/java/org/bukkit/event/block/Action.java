// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.event.block;

public enum Action {
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
