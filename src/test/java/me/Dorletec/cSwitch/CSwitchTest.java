/*
 * Drives the plug-in end to end. Each test enables it in a fresh in-process server from
 * plugin.yml, types console lines, and checks game modes, standing signs and every message each
 * sender received. A local HTTP site, started once for the class, answers the plug-in's version
 * checks through JVM-wide proxy properties. Before each test the config file is deleted and the
 * site reset to 1.0, so no test depends on what an earlier one wrote.
 */
package me.Dorletec.cSwitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.UpdateSite;

/** Drives the plug-in through the stand-in server, as that server loads it from plugin.yml. */
class CSwitchTest {

	/**
	 * Prefixes as ChatColor renders them: §e is yellow, §2 dark green and §c red.
	 */
	private static final String NOTICE = "§e[cSwitch] §2";
	private static final String REFUSAL = "§e[cSwitch] §cYou do not have permission to do that!";
	private static final String DOWNLOAD = NOTICE + "You can download it from dev.bukkit.org/server-mods/cswitch";
	private static UpdateSite site;
	/**
	 * Relative to the working directory, the same base as the plugins folder that enabledServer
	 * creates.
	 */
	private final Path yml = Path.of("plugins/cSwitch/config.yml");
	private Server server;

	@BeforeAll
	static void startUpdateSite() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below, so HTTP requests made
		// through the JDK's URL connections go to this site instead of the host they name.
		site = new UpdateSite("1.0", 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
	}

	@BeforeEach
	void startServer() throws Exception {
		// Removing the file makes each enable write a fresh default config, which the first test
		// reads back.
		Files.deleteIfExists(yml);
		site.version = "1.0";
		server = enabledServer();
	}

	/**
	 * Each call builds a separate server whose plug-in reads, or first writes, the one shared
	 * config file.
	 */
	private static Server enabledServer() throws Exception {
		new File("plugins").mkdir();
		final Server server = new Server();
		server.enable(CSwitchTest.class.getResource("/plugin.yml"), CSwitchTest.class.getClassLoader());
		return server;
	}

	/**
	 * Lines use Server.console syntax: "/cmd args" from the console, "join name permission...",
	 * "name /cmd", "name sign l0|l1|l2|l3", "name click N" or "name rightclick N".
	 */
	private void run(String... lines) {
		for (final String line : lines)
			server.console(line);
	}

	private List<String> messages(String player) {
		return server.getPlayer(player).messages;
	}

	private GameMode mode(String player) {
		return server.getPlayer(player).getGameMode();
	}

	private static String last(CommandSender sender) {
		return sender.messages.get(sender.messages.size() - 1);
	}

	@Test
	void enableWritesTheConfigOnceAndUsesAnExistingOne() throws Exception {
		final String written = Files.readString(yml);
		for (final String key : new String[] { "notify-switch:", "notify-message:", "notify-message1:",
				"notify-message2:", "version-check:" })
			assertTrue(written.contains(key), key);
		// The test expects & codes to become § codes and +player and +mode to be filled in, so
		// alice sees §aCONSOLE set creative, while the console gets the second message as written.
		final String own = "notify-message: '&a+player set +mode'\nnotify-message1: done\n";
		Files.writeString(yml, own);
		server = enabledServer();
		run("join alice", "/creative alice");
		assertEquals(NOTICE + "§aCONSOLE set creative", last(server.getPlayer("alice")));
		assertEquals(NOTICE + "done", last(server.console));
		assertEquals(own, Files.readString(yml));
	}

	@Test
	void creativeAndSurvivalSetTheSenderOrTheNamedPlayer() {
		run("join alice", "join bob", "alice /creative");
		assertEquals(GameMode.CREATIVE, mode("alice"));
		run("alice /survival");
		assertEquals(GameMode.SURVIVAL, mode("alice"));
		assertTrue(messages("alice").isEmpty());
		run("bob /creative alice");
		assertEquals(GameMode.CREATIVE, mode("alice"));
		run("bob /survival alice");
		assertEquals(GameMode.SURVIVAL, mode("alice"));
		assertEquals(List.of(NOTICE + "bob changed your game mode to creative",
				NOTICE + "bob changed your game mode to survival"), messages("alice"));
		assertEquals(List.of(NOTICE + "You changed alice's game mode to creative",
				NOTICE + "You changed alice's game mode to survival"), messages("bob"));
	}

	@Test
	void togglemodeFlipsTheMode() {
		// Alice starts in survival, so the toggle makes her creative; as both sender and target
		// she gets both the target's line and the sender's line.
		run("join alice", "alice /togglemode");
		assertEquals(GameMode.CREATIVE, mode("alice"));
		run("/togglemode alice");
		assertEquals(GameMode.SURVIVAL, mode("alice"));
		assertEquals(List.of(NOTICE + "alice changed your game mode to creative",
				NOTICE + "You changed alice's game mode to creative",
				NOTICE + "CONSOLE changed your game mode to survival"), messages("alice"));
		assertEquals(NOTICE + "You changed alice's game mode to survival", last(server.console));
	}

	@Test
	void toggleservermodeFlipsTheServerAndEveryone() {
		run("join alice", "join bob", "/toggleservermode");
		assertEquals(GameMode.CREATIVE, server.getDefaultGameMode());
		assertEquals(GameMode.CREATIVE, mode("alice"));
		assertEquals(GameMode.CREATIVE, mode("bob"));
		// The broadcast names the console "Console", not "CONSOLE", and it also reaches the
		// console, which is why the console's last message checks the second toggle.
		assertEquals(NOTICE + "Console changed the server game mode to creative", last(server.getPlayer("bob")));
		run("alice /toggleservermode");
		assertEquals(GameMode.SURVIVAL, server.getDefaultGameMode());
		assertEquals(GameMode.SURVIVAL, mode("bob"));
		assertEquals(NOTICE + "alice changed the server game mode to survival", last(server.console));
	}

	@Test
	void joinFollowsTheLastServerToggleAndTellsOfANewVersion() {
		run("/toggleservermode");
		// Resetting the default directly shows that a join follows the plug-in's record of the
		// last toggle, since alice still joins in creative.
		server.setDefaultGameMode(GameMode.SURVIVAL);
		site.version = "1.2";
		run("join alice cswitch.version", "join bob");
		assertEquals(GameMode.CREATIVE, mode("alice"));
		assertEquals(List.of(NOTICE + "New version 1.2 is out!", DOWNLOAD), messages("alice"));
		assertTrue(messages("bob").isEmpty());
	}

	@Test
	void signsAreMadeAndUsed() {
		// Text splits at | into four lines, so "|[mode]|1|" gives "", "[mode]", "1", ""; the tag
		// matches in any case, and the test expects "1" to mean creative.
		run("join alice cswitch.crsu cswitch.toggle", "alice sign |[mode]|1|", "alice sign |[CSWITCH]|survival|",
				"alice sign top|[cswitch]|toggle|bottom");
		assertEquals("§2[mode]", server.signs.get(1).getLine(1));
		assertEquals("§2[CSWITCH]", server.signs.get(2).getLine(1));
		assertEquals("bottom", server.signs.get(3).getLine(3));
		assertEquals(List.of(NOTICE + "Creative sign successfully created", NOTICE + "Survival sign successfully created",
				NOTICE + "Toggle sign successfully created"), messages("alice"));
		run("alice click 1");
		assertEquals(GameMode.CREATIVE, mode("alice"));
		run("alice click 2");
		assertEquals(GameMode.SURVIVAL, mode("alice"));
		run("alice click 3");
		assertEquals(GameMode.CREATIVE, mode("alice"));
		// Every click was a left-click, which breaks a sign unless it is cancelled, so three
		// standing signs show the plug-in cancelled each click.
		assertEquals(3, server.signs.size());
		assertEquals(3, messages("alice").size());
	}

	@Test
	void signsRefuseWithoutPermissionAndIgnoreAnUnknownMode() {
		// Bob lacks cswitch.crsu, so his sign is cancelled and never numbered, and alice's next
		// sign is still 1.
		run("join alice cswitch.crsu", "join bob", "join carol cswitch.toggle", "bob sign |[mode]|creative|");
		assertTrue(server.signs.isEmpty());
		assertEquals(List.of(REFUSAL), messages("bob"));
		// Sign 1 is a creative sign, 2 a toggle sign and 3 has an unknown mode, which stays
		// uncoloured.
		run("alice sign |[mode]|creative|", "carol sign |[mode]|toggle|", "alice sign |[mode]|other|");
		assertEquals("[mode]", server.signs.get(3).getLine(1));
		// Bob may use no sign and alice lacks cswitch.toggle, so both stay in survival and each
		// gets a refusal.
		run("bob click 1", "alice click 2");
		assertEquals(GameMode.SURVIVAL, mode("bob"));
		assertEquals(GameMode.SURVIVAL, mode("alice"));
		assertEquals(List.of(REFUSAL, REFUSAL), messages("bob"));
		assertEquals(REFUSAL, last(server.getPlayer("alice")));
		// A click on the unknown-mode sign is not cancelled, so that sign breaks.
		run("alice click 3");
		assertEquals(List.of(1, 2), List.copyOf(server.signs.keySet()));
	}

	@Test
	void dmodesignLetsTheNextLeftClickBreakASign() {
		// The right-click does not use up /dmodesign; the left-click after it breaks sign 1 and
		// leaves alice's mode unchanged.
		run("join alice cswitch.crsu", "alice sign |[mode]|creative|", "alice sign |[mode]|creative|",
				"alice /dmodesign", "alice rightclick 1", "alice click 1");
		assertEquals(GameMode.SURVIVAL, mode("alice"));
		assertEquals(List.of(2), List.copyOf(server.signs.keySet()));
		// A left-click on a block that is not a sign uses up /dmodesign, so the click on sign 2
		// switches her mode and the sign stays.
		run("alice /dmodesign", "alice click", "alice click 2");
		assertEquals(GameMode.CREATIVE, mode("alice"));
		assertEquals(List.of(2), List.copyOf(server.signs.keySet()));
	}

	@Test
	void cswitchversionComparesWithTheUpdateSite() {
		run("join alice");
		site.version = "1.2.3";
		run("alice /cswitchversion");
		assertEquals(List.of(NOTICE + "New version 1.2.3 is out!", DOWNLOAD), messages("alice"));
		site.version = "1.0";
		run("alice /cswitchversion");
		assertEquals(NOTICE + "cSwitch is up to date", last(server.getPlayer("alice")));
	}

	@Test
	void cswitchreloadTakesAChangedConfig() throws Exception {
		run("join alice");
		// With notify-switch off after the reload, the mode still changes but the target gets no
		// notice.
		Files.writeString(yml, Files.readString(yml).replace("notify-switch: true", "notify-switch: false"));
		run("/cswitchreload", "/creative alice");
		assertEquals(NOTICE + "cSwitch was successfully reloaded", last(server.console));
		assertEquals(GameMode.CREATIVE, mode("alice"));
		assertTrue(messages("alice").isEmpty());
		Files.writeString(yml, "notify-switch: [");
		run("/cswitchreload");
		assertEquals("§e[cSwitch] §ccSwitch was not successfully reloaded!", last(server.console));
	}

	@Test
	void commandsAnswerBadSendersAndArguments() {
		// Each line takes a different error path; "/survival a b" makes onCommand return false, so
		// the server prints the plugin.yml usage with <command> filled in.
		run("/creative", "/togglemode nobody", "/survival a b", "/dmodesign");
		assertEquals(List.of("§e[cSwitch] §cYou must be in-game to do this, try doing /creative <Player>",
				"§e[cSwitch] §cnobody was not found, make sure they are online!", "/survival [player]",
				"§e[cSwitch] §cOnly in-game players can use this!"), server.console.messages);
	}

	@Test
	void versionNumbersKeepTheFirstDotAndAnUnreachableSiteMeansUpToDate() throws Exception {
		// Dots after the first are dropped: "1.2.3" becomes "1.23".
		assertEquals("1.23", CSwitch.replaceAllButFirst("1.2.3", ".", ""));
		assertEquals("123", CSwitch.replaceAllButFirst("123", ".", ""));
		site.version = "1.2";
		final String port = System.getProperty("http.proxyPort");
		// The socket is closed when the try ends, so its port most likely refuses connections,
		// which makes the proxy unreachable.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// Restoring the port in finally lets later tests reach the site even if this run throws.
		try {
			run("join alice", "alice /cswitchversion");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(List.of(NOTICE + "cSwitch is up to date"), messages("alice"));
	}

	@Test
	void theHourlyCheckTellsVersionHoldersOnlyWhenVersionCheckIsOnAndThePluginEnabled() throws Exception {
		run("join alice cswitch.version", "join bob");
		// A disabled server and one whose config turns version-check off cover the two silent
		// cases; both use the same site.
		final Server stopped = enabledServer();
		stopped.console("join dave cswitch.version");
		stopped.disable();
		Files.writeString(yml, "version-check: false\n");
		final Server off = enabledServer();
		off.console("join carol cswitch.version");
		// Raised after all joins, so the checks at join found nothing and any notice must come
		// from the hourly check.
		site.version = "1.2";
		// The first check runs one minute after enable.
		for (int i = 0; i < 90 && messages("alice").size() < 2; i++)
			Thread.sleep(1000);
		// The extra time lets the other servers' checks, which were started moments apart, finish
		// before the test asserts that they stayed silent.
		Thread.sleep(2000);
		assertEquals(List.of(NOTICE + "New version 1.2 is out!", DOWNLOAD), messages("alice"));
		assertTrue(messages("bob").isEmpty());
		assertTrue(off.getPlayer("carol").messages.isEmpty());
		assertTrue(stopped.getPlayer("dave").messages.isEmpty());
	}
}
