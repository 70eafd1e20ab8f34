package me.garvidex.multicreator;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.junit.Before;
import org.junit.Test;

/** Runs the plug-in on the stand-in server of stubs/ by console lines. */
public class MainTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final File configFile = new File("plugins/MultiCreator/config.yml");
    private Bukkit server;

    @Before
    public void start() throws Exception {
        // Deleting first keeps multipliers saved by an earlier test out of this one.
        configFile.delete();
        configFile.deleteOnExit();
        System.setOut(new PrintStream(out, true));
        restart();
    }

    private void restart() throws Exception {
        // Loads and enables the plug-in again, and the new server replaces the old one, so players
        // who joined before are gone.
        server = new Bukkit("target/classes");
    }

    /** What the lines make players and console receive, without colour codes. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) server.console(line);
        // Drops a section sign and the character after it: "§cYour multiplier" becomes "Your
        // multiplier", but an ampersand code such as &a stays.
        return out.toString().replaceAll("\u00a7.", "");
    }

    private int config(String path) {
        return ((Main) server.plugin).getConfig().getInt(path);
    }

    @Test
    public void enableSavesTheConfigAndARestartKeepsIt() throws Exception {
        assertTrue(configFile.exists());
        run("multi create Steve 2 60");
        restart();
        assertEquals(60, config("multis.Steve.time"));
    }

    @Test
    public void personalTimeCountsDownWhileOnlineAndExpires() throws Exception {
        run("join Steve", "join Bob", "multi create Steve 2 2", "multi create Alex 2 2");
        // Twenty ticks take Steve's 2 seconds down to 1.
        server.tick(20);
        assertEquals(1, config("multis.Steve.time"));
        out.reset();
        server.tick(20);
        assertTrue(out.toString().contains("[Steve] \u00a7cYour multiplier has expired!"));
        restart();
        // Steve's expired multiplier reads 0. Offline Alex kept all 2 seconds. Bob never had a
        // multiplier, so he reads as the default 0.
        assertEquals(0, config("multis.Steve.multi"));
        assertEquals(2, config("multis.Alex.time"));
        assertEquals(0, config("multis.Bob.time"));
    }

    @Test
    public void globalTimeCountsDownAboveOneAndResetsToZero() {
        run("multi create global 1 2");
        server.tick(40);
        assertEquals(2, config("global.time"));
        // Adds x1 and 0 seconds to the global x1, making x2 for 2 seconds, which 40 ticks use up.
        run("multi create global 1 0");
        server.tick(40);
        assertEquals(0, config("global.time"));
        assertTrue(run("join Steve", "multi create Steve 2 9", "eco give Steve 1").contains("Steve has 2$"));
    }

    @Test
    public void multiShowsPersonalAndGlobalTimeLeft() {
        run("join Steve", "multi create Steve 2 3725");
        // 3725 seconds are 3600 + 120 + 5, shown as 1h 2min 5s; a global multiplier of 0 shows a
        // dash for its time.
        assertTrue(run("as Steve multi").endsWith("Multiplier: 2\n[Steve] Time left: 1h 2min 5s\n[Steve]  \n"
                + "[Steve] Global Multiplier: 0\n[Steve] Time left: -\n[Steve] ---------------\n"));
    }

    @Test
    public void createGlobalAddsAnnouncesAndSaves() throws Exception {
        run("join Steve", "join Alex", "op Steve", "multi create global 1 30");
        String said = run("as Steve multi create global 2 30");
        // x1 + 2 = x3 and 30 + 30 = 60 seconds, shown as 1min. Each online player gets the
        // announcement before the sender's own message.
        assertTrue(said.contains("[Steve] &aThe global is now x3 for 1min!\n[Alex] &aThe global is now x3 for 1min!\n"
                + "[Steve] You have been set a x3 global multiplier for 1min"));
        restart();
        assertEquals(60, config("global.time"));
    }

    @Test
    public void createForAPlayerStacksAndTellsTargetAndSender() {
        run("join Steve", "join Alex", "op Alex", "as Alex multi create Steve 2 60");
        assertTrue(run("as Alex multi create Steve 3 30").contains("[Steve] You have been given a x5 multiplier to Alex"
                + " for 1min 30s\n[Alex] Your multiplier is now x5 for 1min 30s"));
    }

    @Test
    public void gainsAreMultipliedByPersonalPlusGlobal() {
        run("join Steve");
        assertTrue(run("eco give Steve 10").contains("Steve has 10$"));
        assertTrue(run("multi create global 2 60", "eco give Steve 10").contains("Steve has 30$"));
        // Personal 3 plus global 2 make x5, so 30 + 50 = 80.
        assertTrue(run("multi create Steve 3 60", "eco give Steve 10").contains("Steve has 80$"));
        assertTrue(run("eco take Steve 30").contains("Steve has 50$"));
    }

    @Test
    public void giveAndTakeMoneyGoThroughVault() {
        Main main = (Main) server.plugin;
        assertTrue(main.giveMoney(10, () -> "Bob"));
        // 11 from Bob's 10 would go below 0, so the withdrawal fails.
        assertFalse(main.takeMoney(11, () -> "Bob"));
        assertTrue(main.takeMoney(4, () -> "Bob"));
        assertEquals(6, server.balances.get("Bob").intValue());
    }

    @Test
    public void createNeedsThePermissionAndFourWords() {
        run("join Steve");
        // Steve is not op, so he lacks the permission, and the last line has only three words
        // after multi, so nothing at all is printed.
        assertEquals("", run("as Steve multi create Steve 2 60", "as Steve multi create global 2 60", "multi create Steve 2"));
    }
}
