// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.block;

/** What a block holds; a block that is no sign has a plain one. */
public class BlockState {
}
