/*
 * Implements a Bukkit plugin that switches players, and the server default, between creative and
 * survival game modes, and periodically checks a remote file for a newer release. onEnable writes
 * a default config.yml if it is absent, loads it into the shared static config, registers
 * PlayerListener and starts the update timer. onCommand dispatches six commands to direct mode
 * sets, toggle and toggleServer. The cMode flag and the destroy set are shared with
 * PlayerListener, which reads cMode on join and consumes destroy entries on the next block
 * left-click. Version strings are turned into comparable doubles by replaceAllButFirst before
 * comparing.
 */
package me.Dorletec.cSwitch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CSwitch extends JavaPlugin {

	/**
	 * Mirrors the last server-wide toggle: it is set only by toggleServer and read by
	 * PlayerListener on join. It starts false on every enable, so joiners are put in survival
	 * until the server mode is toggled.
	 */
	public boolean cMode = false;
	/**
	 * Static and used by every notification path; onEnable must create it before cLoad or any
	 * command reads it.
	 */
	protected static YamlConfiguration config;
	public final Logger log = Logger.getLogger("Minecraft");
	private final PlayerListener playerLstnr = new PlayerListener(this);
	/**
	 * Relative path, resolved against the server's working directory.
	 */
	private final File dir = new File("plugins/cSwitch");
	private final File yml = new File(dir, "/config.yml");
	/**
	 * Players who asked, via dmodesign, to skip sign activation on their next block left-click;
	 * PlayerListener removes each entry on that click.
	 */
	Set<Player> destroy = new HashSet<Player>();
	/**
	 * checkTimer replaces this rather than reusing it, because a cancelled java.util.Timer rejects
	 * new tasks.
	 */
	private Timer cTimer = new Timer();

	@Override
	public void onEnable() {
		// Created before the first-run check so cLoad always has an object to load into.
		config = new YamlConfiguration();
		if(!yml.exists())
			firstRunSettings();
		// Runs after the default file is written, so a first start reads the defaults written just
		// above; a failed load is only logged.
		cLoad(yml);
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(playerLstnr, this);
		final PluginDescriptionFile pdffile = getDescription();
		// Starts the hourly update check unless version-check is false.
		checkTimer();
		log.info("[cSwitch] " + pdffile.getFullName() + " is now enabled");
	}

	@Override
	public void onDisable() {
		// Stops the timer thread so no update check runs after the plugin is disabled.
		cTimer.cancel();
		final PluginDescriptionFile pdffile = getDescription();
		log.info("[cSwitch] " + pdffile.getFullName() + " is now disabled");
	}

	private void firstRunSettings() {
		try {
			// Only the last path segment is created; if it already exists the call does nothing.
			dir.mkdir();
			final FileWriter fstream = new FileWriter(yml);
			final BufferedWriter out = new BufferedWriter(fstream);
			out.write("notify-switch: true\n");
			out.write("notify-message: '+player changed your game mode to +mode'\n");
			// In single-quoted YAML a doubled quote is a literal apostrophe, so this loads as
			// +player's.
			out.write("notify-message1: 'You changed +player''s game mode to +mode'\n");
			out.write("notify-message2: '+player changed the server game mode to +mode'\n");
			out.write("version-check: true");
			out.close();
		} catch (final Exception e) {
			log.severe("[cSwitch] Failed to create config file!");
		}
	}

	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String alias,
			String[] args) {

		// Zero arguments switch the sender, one switches a named online player, and any other
		// count returns false so Bukkit shows the command's usage.
		if (cmd.getName().equalsIgnoreCase("creative")) {
			if (args.length == 0) {
				if (cs instanceof Player) {
					final Player player = (Player) cs;
					// Switching yourself sends no notification, unlike the one-argument form.
					player.setGameMode(GameMode.CREATIVE);
				} else
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED
							+ "You must be in-game to do this, try doing /"
							+ alias + " <Player>");
			} else if (args.length == 1) {
				final Player player = getServer().getPlayer(args[0]);
				if (player != null && player.isOnline()) {
					player.setGameMode(GameMode.CREATIVE);
					if (config.getBoolean("notify-switch", true)) {
						String message = config.getString("notify-message",
								"+player changed your game mode to +mode");
						String message1 = config.getString("notify-message1",
								"You changed +player's game mode to +mode");
						// In the target's message +player is the sender; in the sender's message
						// it is the target. Example: admin switches Steve, so Steve reads admin
						// changed your game mode to creative and admin reads You changed Steve's
						// game mode to creative.
						message = message.replace("+player", cs.getName());
						message1 = message1.replace("+player", player.getName());
						message = message.replace("+mode", "creative");
						message1 = message1.replace("+mode", "creative");
						// & becomes the section sign, the Minecraft color-code prefix, so config
						// text can carry colors such as &c.
						message = message.replace("&", "§");
						message1 = message1.replace("&", "§");
						player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
								+ ChatColor.DARK_GREEN + message);
						cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
								+ ChatColor.DARK_GREEN + message1);
					}
				} else
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED + args[0]
							+ " was not found, make sure they are online!");
			} else
				return false;
			return true;
		}

		// Same flow as creative, with the survival mode and label.
		if (cmd.getName().equalsIgnoreCase("survival")) {
			if (args.length == 0) {
				if (cs instanceof Player) {
					final Player player = (Player) cs;
					player.setGameMode(GameMode.SURVIVAL);
				} else
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED
							+ "You must be in-game to do this, try doing /"
							+ alias + " <Player>");
			} else if (args.length == 1) {
				final Player player = getServer().getPlayer(args[0]);
				if (player != null && player.isOnline()) {
					player.setGameMode(GameMode.SURVIVAL);
					if (config.getBoolean("notify-switch", true)) {
						String message = config.getString("notify-message",
								"+player changed your game mode to +mode");
						String message1 = config.getString("notify-message1",
								"You changed +player's game mode to +mode");
						message = message.replace("+player", cs.getName());
						message1 = message1.replace("+player", player.getName());
						message = message.replace("+mode", "survival");
						message1 = message1.replace("+mode", "survival");
						message = message.replace("&", "§");
						message1 = message1.replace("&", "§");
						player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
								+ ChatColor.DARK_GREEN + message);
						cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
								+ ChatColor.DARK_GREEN + message1);
					}
				} else
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED + args[0]
							+ " was not found, make sure they are online!");
			} else
				return false;
			return true;
		}

		// Delegates to toggle with ignore set to false, so both sides get the notification.
		if (cmd.getName().equalsIgnoreCase("togglemode")) {
			if (args.length == 0) {
				if (cs instanceof Player) {
					final Player player = (Player) cs;
					toggle(cs, player, false);
				} else
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED
							+ "You must be in-game to do this, try doing /"
							+ alias + " <Player>");
			} else if (args.length == 1) {
				final Player player = getServer().getPlayer(args[0]);
				if (player != null && player.isOnline())
					toggle(cs, player, false);
				else
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED + args[0]
							+ " was not found, make sure they are online!");
			} else
				return false;
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("toggleservermode")) {
			// Any argument rejects the command; the sender is used only for the name in the
			// broadcast.
			if (args.length <= 0)
				toggleServer(cs);
			else
				return false;
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("dmodesign")) {
			if (args.length <= 0) {
				if (cs instanceof Player) {
					final Player player = (Player) cs;
					// Arms a one-shot bypass: the next block left-click by this player is consumed
					// by PlayerListener without activating a sign.
					destroy.add(player);
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN
							+ "The next sign you click will not be activated, but can be destroyed");
				} else
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.RED + "Only in-game players can use this!");
			} else
				return false;
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("cswitchversion")) {
			if (args.length != 0)
				return false;
			final PluginDescriptionFile pdffile = getDescription();
			// Example: version 1.2.3 becomes 1.23 once every dot but the first is dropped.
			final double currentVersion = Double.valueOf(replaceAllButFirst(
					pdffile.getVersion(), ".", ""));
			// Reads from the network on the calling thread; on any failure the result equals the
			// running version, so the reply says up to date.
			final String[] lVers = versionCheck();
			final double latestVersion = Double.valueOf(lVers[0]);
			// Double.compare greater than zero means strictly newer; equal values, including the
			// fallback, report up to date.
			if (Double.compare(latestVersion, currentVersion) > 0) {
				if (cs instanceof Player) {
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN + "New version " + lVers[1]
							+ " is out!");
					cs.sendMessage(ChatColor.YELLOW
							+ "[cSwitch] "
							+ ChatColor.DARK_GREEN
							+ "You can download it from dev.bukkit.org/server-mods/cswitch");
				} else {
					log.warning("[cSwitch] New Version " + lVers[1]
							+ " is out!");
					log.warning("[cSwitch] You can download it from dev.bukkit.org/server-mods/cswitch");
				}
			} else
				cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
						+ ChatColor.DARK_GREEN + "cSwitch is up to date");
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("cswitchreload")) {
			if (args.length != 0)
				return false;
			// The timer is rebuilt only after a successful load, so a changed version-check
			// setting takes effect; on failure the old timer keeps running.
			if (cLoad(yml)) {
				checkTimer();
				cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
						+ ChatColor.DARK_GREEN
						+ "cSwitch was successfully reloaded");
			} else
				cs.sendMessage(ChatColor.YELLOW + "[cSwitch] " + ChatColor.RED
						+ "cSwitch was not successfully reloaded!");
			return true;
		}

		return false;
	}

	/**
	 * Flips between creative and survival: any mode other than creative becomes creative. With
	 * ignore true no message is built or sent, which lets callers pass a null sender.
	 */
	public void toggle(CommandSender cs, Player player, boolean ignore) {
		if (player.getGameMode() == GameMode.CREATIVE) {
			player.setGameMode(GameMode.SURVIVAL);
			// The config strings are read even when ignore is true; only the substitution and
			// sending are skipped.
			if (config.getBoolean("notify-switch", true)) {
				String message = config.getString("notify-message",
						"+player changed your game mode to +mode");
				String message1 = config.getString("notify-message1",
						"You changed +player's game mode to +mode");
				if (!ignore) {
					message = message.replace("+player", cs.getName());
					message1 = message1.replace("+player", player.getName());
					message = message.replace("+mode", "survival");
					message1 = message1.replace("+mode", "survival");
					message = message.replace("&", "§");
					message1 = message1.replace("&", "§");
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN + message);
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN + message1);
				}
			}
		} else {
			player.setGameMode(GameMode.CREATIVE);
			if (config.getBoolean("notify-switch", true)) {
				String message = config.getString("notify-message",
						"+player changed your game mode to +mode");
				String message1 = config.getString("notify-message1",
						"You changed +player's game mode to +mode");
				if (!ignore) {
					message = message.replace("+player", cs.getName());
					message1 = message1.replace("+player", player.getName());
					message = message.replace("+mode", "creative");
					message1 = message1.replace("+mode", "creative");
					message = message.replace("&", "§");
					message1 = message1.replace("&", "§");
					player.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN + message);
					cs.sendMessage(ChatColor.YELLOW + "[cSwitch] "
							+ ChatColor.DARK_GREEN + message1);
				}
			}
		}
	}

	public void toggle(Player player) {
		// The null sender is never dereferenced, because ignore true skips every use of cs.
		toggle(null, player, true);
	}

	/**
	 * Flips the server default game mode, records it in cMode for later joiners, applies it to
	 * every online player, and then broadcasts notify-message2 to all.
	 */
	public void toggleServer(CommandSender cs) {
		if (getServer().getDefaultGameMode() == GameMode.CREATIVE) {
			getServer().setDefaultGameMode(GameMode.SURVIVAL);
			cMode = false;
			final Player[] players = getServer().getOnlinePlayers();
			for (int i = 0; i < players.length; i++)
				players[i].setGameMode(GameMode.SURVIVAL);
			if (config.getBoolean("notify-switch", true)) {
				String message = config.getString("notify-message2",
						"+player changed the server game mode to +mode");
				message = message.replace("+player", cs.getName());
				message = message.replace("+mode", "survival");
				message = message.replace("&", "§");
				getServer().broadcastMessage(
						ChatColor.YELLOW + "[cSwitch] " + ChatColor.DARK_GREEN
								+ message);
			}
		} else {
			getServer().setDefaultGameMode(GameMode.CREATIVE);
			cMode = true;
			final Player[] players = getServer().getOnlinePlayers();
			for (int i = 0; i < players.length; i++)
				players[i].setGameMode(GameMode.CREATIVE);
			if (config.getBoolean("notify-switch", true)) {
				String message = config.getString("notify-message2",
						"+player changed the server game mode to +mode");
				// A non-player sender, such as the console, is shown as Console.
				if (cs instanceof Player)
					message = message.replace("+player", cs.getName());
				else
					message = message.replace("+player", "Console");
				message = message.replace("+mode", "creative");
				message = message.replace("&", "§");
				getServer().broadcastMessage(
						ChatColor.YELLOW + "[cSwitch] " + ChatColor.DARK_GREEN
								+ message);
			}

		}
	}

	/**
	 * Returns false instead of throwing so the reload command can report failure; config remains
	 * the same shared object.
	 */
	public boolean cLoad(File file) {
		try {
			config.load(file);
			return true;
		} catch (final Exception e) {
			log.info("[SRPEX] Error loading config!");
			return false;
		}
	}

	/**
	 * Returns a numeric comparable string and a display string. Both start as the running version,
	 * so any failure yields no update notice; for 1.2.3 the defaults are 1.23 and 1.2.3.
	 */
	public String[] versionCheck() {
		final PluginDescriptionFile pdffile = getDescription();
		final String[] latestVersion = {
				replaceAllButFirst(pdffile.getVersion(), ".", ""),
				pdffile.getVersion() };
		try {
			final URL lVer = new URL("http://updates.example/cswitchlv");
			final URLConnection connect = lVer.openConnection();
			final InputStreamReader inStream = new InputStreamReader(
					connect.getInputStream());
			final BufferedReader buff = new BufferedReader(inStream);
			final String fVer = buff.readLine();
			buff.close();
			// A null or non-numeric first line throws here and is caught, leaving the
			// running-version defaults in place.
			latestVersion[0] = Double.valueOf(replaceAllButFirst(fVer, ".", "")).toString();
			latestVersion[1] = fVer;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return latestVersion;
	}

	/**
	 * Keeps the first occurrence and replaces the rest. Example with a dot and an empty string:
	 * for 1.2.3 the index is 1, fPart is 1., and sPart .2.3 becomes 23, giving 1.23. The cut at
	 * index + 1 keeps one character of the match, as the single-character dot every caller passes
	 * needs.
	 */
	public static String replaceAllButFirst(String text, String oldString,
			String newString) {
		final int index = text.indexOf(oldString);
		// nothing to replace when the string does not occur at all
		if (index < 0)
			return text;
		final String fPart = text.substring(0, index + 1);
		String sPart = text.substring(index);
		sPart = sPart.replace(oldString, newString);
		return fPart + sPart;
	}

	/**
	 * Cancels the current timer and installs a fresh one, so calling it again on reload never
	 * stacks tasks; when version-check is false the fresh timer stays empty.
	 */
	public void checkTimer() {
		final PluginDescriptionFile pdffile = getDescription();
		cTimer.cancel();
		cTimer = new Timer();
		if (!config.getBoolean("version-check", true))
			return;
		// The first check runs after 60000 ms, one minute, then every 3600000 ms, one hour; the
		// task runs on the Timer's own thread, not the server thread.
		cTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				final double currentVersion = Double.valueOf(replaceAllButFirst(
						pdffile.getVersion(), ".", ""));
				final String[] lVers = versionCheck();
				final double latestVersion = Double.valueOf(lVers[0]);
				if (Double.compare(latestVersion, currentVersion) > 0) {
					log.warning("[cSwitch] New version " + lVers[1]
							+ " is out!");
					log.warning("[cSwitch] You can download it from dev.bukkit.org/server-mods/cswitch");
					// Only players with cswitch.version get the in-game notice; the log warning is
					// always written.
					for (final Player player : getServer().getOnlinePlayers())
						if (player.hasPermission("cswitch.version")) {
							player.sendMessage(ChatColor.YELLOW
									+ "[cSwitch] " + ChatColor.DARK_GREEN
									+ "New version " + lVers[1] + " is out!");
							player.sendMessage(ChatColor.YELLOW
									+ "[cSwitch] "
									+ ChatColor.DARK_GREEN
									+ "You can download it from dev.bukkit.org/server-mods/cswitch");
						}

				}

			}
		}, 60000, 3600000);

	}
}
