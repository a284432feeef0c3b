// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

public class CommandSender {

	/** Every message this sender was sent, in order, for tests to read. */
	public final List<String> messages = new CopyOnWriteArrayList<String>();
	private final String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(this instanceof Player ? "[to " + name + "] " + message : message);
	}
}
