// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.event;

public interface Listener {
}
