// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.block;

public class Block {

	private final BlockState state;

	public Block(BlockState state) {
		this.state = state;
	}

	public BlockState getState() {
		return state;
	}
}
