// Stand-in for the game server's plug-in API: only what cSwitch calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<Map.Entry<Listener, Method>>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (final Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.add(Map.entry(listener, method));
	}

	/** Hands the event to every handler that takes its type, in the order registered. */
	public void callEvent(Object event) {
		for (final Map.Entry<Listener, Method> handler : handlers)
			if (handler.getValue().getParameterTypes()[0].isInstance(event))
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (final ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
	}
}
