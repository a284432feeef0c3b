// Stand-in for the game server that loads cSwitch, doing the host's part and no more. It enables
// each plug-in in plugins/ and reads its console from standard input; tests drive the same public
// methods in-process.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * In Bukkit, Server is an interface that the game server implements; this class is the host
 * itself, loading plug-ins and reading console lines.
 */
public class Server {

	public final CommandSender console = new CommandSender("CONSOLE");
	/** The standing signs by number. */
	public final Map<Integer, Sign> signs = new TreeMap<Integer, Sign>();
	private final PluginManager pluginManager = new PluginManager();
	private final List<Player> players = new CopyOnWriteArrayList<Player>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private GameMode defaultGameMode = GameMode.SURVIVAL;
	private int signCount;

	public static void main(String[] args) throws Exception {
		final Server server = new Server();
		new File("plugins").mkdir();
		for (final File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
			final URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
					Server.class.getClassLoader());
			server.enable(loader.findResource("plugin.yml"), loader);
		}
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
			try {
				server.console(line);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		server.disable();
	}

	/** Disables every plug-in, as on stop. */
	public void disable() {
		for (final JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	/** Creates the main class that the plugin.yml names, hands it this server, and enables it. */
	public void enable(URL pluginYml, ClassLoader loader) throws Exception {
		final PluginDescriptionFile description;
		try (InputStream in = pluginYml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		final JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain())
				.getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		for (final String name : description.getCommands().keySet())
			commands.put(name, plugin);
		plugins.add(plugin);
		plugin.onEnable();
	}

	/** Runs one console line; the README lists them. */
	public void console(String line) {
		final String[] words = line.trim().split(" +");
		if (words[0].startsWith("/"))
			command(console, words);
		else if (words[0].equals("list")) {
			System.out.println("default game mode: " + defaultGameMode);
			for (final Player player : players)
				System.out.println(player.getName() + ": " + player.getGameMode());
		} else if (words[0].equals("join")) {
			final Player player = new Player(words[1], defaultGameMode,
					Arrays.asList(words).subList(2, words.length));
			players.add(player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else {
			final Player player = getPlayer(words[0]);
			if (player == null)
				System.out.println(words[0] + " is not online");
			else if (words[1].startsWith("/"))
				command(player, Arrays.copyOfRange(words, 1, words.length));
			else if (words[1].equals("sign"))
				placeSign(player, line.trim().split(" +", 3)[2]);
			else if (words[1].equals("click") || words[1].equals("rightclick"))
				click(player, words[1].equals("click") ? Action.LEFT_CLICK_BLOCK
						: Action.RIGHT_CLICK_BLOCK, words.length > 2 ? words[2] : null);
			else
				System.out.println("Unknown line: " + line);
		}
	}

	private void command(CommandSender sender, String[] words) {
		final String name = words[0].substring(1);
		final JavaPlugin plugin = commands.get(name);
		if (plugin == null)
			sender.sendMessage("Unknown command: /" + name);
		else if (!plugin.onCommand(sender, new Command(name), name,
				Arrays.copyOfRange(words, 1, words.length)))
			sender.sendMessage(String.valueOf(plugin.getDescription().getCommands().get(name)
					.get("usage")).replace("<command>", name));
	}

	private void placeSign(Player player, String text) {
		// Missing lines are empty.
		final SignChangeEvent event = new SignChangeEvent(player,
				Arrays.copyOf((text + "|||").split("\\|", -1), 4));
		pluginManager.callEvent(event);
		if (event.isCancelled())
			System.out.println("The sign was cancelled");
		else {
			signs.put(++signCount, new Sign(event.getLines()));
			System.out.println("Sign " + signCount + ": " + String.join("|", event.getLines()));
		}
	}

	/** Clicks standing sign number, or with none a block that is no sign. */
	private void click(Player player, Action action, String number) {
		final Sign sign = number == null ? null : signs.get(Integer.valueOf(number));
		if (number != null && sign == null) {
			System.out.println("No sign " + number + " stands");
			return;
		}
		final PlayerInteractEvent event = new PlayerInteractEvent(player, action,
				new Block(sign == null ? new BlockState() : sign));
		pluginManager.callEvent(event);
		System.out.println(event.isCancelled() ? "The click was cancelled" : "The click was not cancelled");
		if (sign != null && action == Action.LEFT_CLICK_BLOCK && !event.isCancelled()) {
			signs.remove(Integer.valueOf(number));
			System.out.println("Sign " + number + " was broken");
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Matches whole names only, ignoring case, whereas Bukkit's getPlayer also accepts the start
	 * of an online player's name.
	 */
	public Player getPlayer(String name) {
		for (final Player player : players)
			if (player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	public Player[] getOnlinePlayers() {
		return players.toArray(new Player[0]);
	}

	public GameMode getDefaultGameMode() {
		return defaultGameMode;
	}

	public void setDefaultGameMode(GameMode mode) {
		defaultGameMode = mode;
	}

	/**
	 * Bukkit returns how many received the message and sends it only to players with the user
	 * broadcast permission; this method returns nothing and sends to every player.
	 */
	public void broadcastMessage(String message) {
		console.sendMessage(message);
		for (final Player player : players)
			player.sendMessage(message);
	}
}
