/*
 * Drives the plug-in through console lines. Each test starts a Server on a fresh temporary folder,
 * which enables the plug-in named in plugin.yml. The test feeds it joins, permissions, items and
 * commands, then compares the printed output with messages rebuilt from the config.yml the plug-in
 * wrote. A second start() on the same folder acts as a restart that keeps the saved files.
 */
package de.galvedor.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jeder Befehl ueber den Stand-in-Server, der das Plug-in aus plugin.yml laedt. */
final class ItemsAddonTest {

    /**
     * Wait shown right after the last allowed use: just under seven days rounds up to whole
     * minutes, giving exactly 7 days and 0 hours.
     */
    private static final String WAIT = "7 Tage 0 Std.";

    @TempDir
    File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private YamlConfiguration config;

    @BeforeEach
    void start() throws Exception {
        // Creating a Server makes it the one that Bukkit's static methods use, so a second start()
        // drops all earlier players.
        server = new Server(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
        // Read after start, since enabling the plug-in is what writes config.yml.
        config = YamlConfiguration.loadConfiguration(configFile());
    }

    private File configFile() {
        return new File(dir, "plugins/AwdItems/config.yml");
    }

    /** Gibt die Zeilen ein und liefert, was dabei ausgegeben wurde. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.line(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Die Meldung aus der ausgelieferten config.yml, wie sie bei dem Spieler ankommt. */
    private String msg(String who, String key, String... repl) {
        String raw = config.getString("messages." + key, "").replace("{prefix}", config.getString("messages.prefix", ""));
        // repl holds key and value pairs: the call for repair-left turns {left}, {limit} and
        // {days} into 0, 1 and 7.
        for (int i = 0; i < repl.length; i += 2) {
            raw = raw.replace("{" + repl[i] + "}", repl[i + 1]);
        }
        return "[" + who + "] " + ChatColor.translateAlternateColorCodes('&', raw) + "\n";
    }

    @Test
    void startRegistersCommandsAndAliasesChecksPermissionsAndRefusesTheConsole() throws Exception {
        // Alex is op, so OP-default nodes apply; /fix, /INAME and /ilore match only as aliases,
        // with case ignored, and /hat from the console gets only-players.
        String said = run("join Alex", "op Alex", "give Alex STONE", "Alex: /fix", "Alex: /INAME x", "Alex: /ilore y", "/hat");
        assertTrue(said.contains(msg("Alex", "not-repairable")) && said.contains(msg("Alex", "name-set"))
                && said.contains(msg("Alex", "lore-set")) && said.contains(msg("console", "only-players")), said);

        // Bea has neither op nor a hat node, so /hat is refused and the helmet slot stays empty.
        said = run("join Bea", "give Bea STONE", "Bea: /hat", "inv Bea");
        assertFalse(said.contains(msg("Bea", "hat-set")), said);
        assertTrue(said.contains("helmet: -"), said);

        config.set("commands.more", false);
        config.save(configFile());
        // Restart with commands.more off: /more is not registered, so the server answers Unknown
        // command, while /hat still works.
        start();
        said = run("join Alex", "op Alex", "give Alex STONE", "Alex: /more", "Alex: /hat");
        assertTrue(said.startsWith("[Alex] Unknown command: /more\n") && said.contains(msg("Alex", "hat-set")), said);
    }

    @Test
    void hatSwapsTakesOffAndPutsOneOfAStackOn() {
        // An empty hand gives hold-item; the helmet then goes on, comes off into the empty hand,
        // goes on again, and finally swaps with the sword held in hand.
        String said = run("join Alex", "perm Alex awd.items.hat true", "Alex: /hat", "give Alex DIAMOND_HELMET",
                "Alex: /hat", "Alex: /hat", "Alex: /hat", "give Alex DIAMOND_SWORD", "Alex: /hat", "inv Alex");
        assertEquals(msg("Alex", "hold-item") + msg("Alex", "hat-set") + msg("Alex", "hat-removed")
                + msg("Alex", "hat-set") + msg("Alex", "hat-set")
                + "hand: DIAMOND_HELMET x1 damage=0\nhelmet: DIAMOND_SWORD x1 damage=0\n", said);

        said = run("join Bea", "perm Bea awd.items.hat true", "give Bea DIAMOND_HELMET", "Bea: /hat",
                "give Bea STONE 3", "Bea: /hat", "inv Bea");
        // Only one stone goes on the head; the replaced helmet lands in slot 1 because the hand
        // still holds two stones.
        assertTrue(said.endsWith("hand: STONE x2 damage=0\nhelmet: STONE x1 damage=0\nslot 1: DIAMOND_HELMET x1 damage=0\n"),
                said);
    }

    @Test
    void repairCountsUsesAcrossRestartsUpToTheLimitFromNodes() throws Exception {
        // The default limit is one repair per seven days: damage 100 is mended with 0 left, then
        // the second try is refused.
        String said = run("join Alex", "perm Alex awd.items.repair true", "give Alex DIAMOND_SWORD 1 100",
                "Alex: /repair", "Alex: /repair", "inv Alex");
        assertEquals(msg("Alex", "repaired") + msg("Alex", "repair-left", "left", "0", "limit", "1", "days", "7")
                + msg("Alex", "repair-limit", "limit", "1", "days", "7", "time", WAIT)
                + "hand: DIAMOND_SWORD x1 damage=0\nhelmet: -\n", said);

        // After the restart the stored use still blocks; limit.3 then allows a repair with 1 of 3
        // left, and the mended sword gives not-repairable.
        start();
        said = run("join Alex", "perm Alex awd.items.repair true", "give Alex DIAMOND_SWORD 1 100", "Alex: /repair",
                "perm Alex awd.items.repair.limit.3 true", "Alex: /repair", "Alex: /repair");
        assertEquals(msg("Alex", "repair-limit", "limit", "1", "days", "7", "time", WAIT) + msg("Alex", "repaired")
                + msg("Alex", "repair-left", "left", "1", "limit", "3", "days", "7") + msg("Alex", "not-repairable"), said);

        // With unlimited granted, the mended sword gives only not-repairable.
        said = run("perm Alex awd.items.repair.limit.3 false", "perm Alex awd.items.repair.unlimited true", "Alex: /repair");
        assertEquals(msg("Alex", "not-repairable"), said);
    }

    @Test
    void repairAllNeedsItsPermissionAndFixesEveryItemWithTheHelmet() {
        // The worn helmet has damage 5; without repair.all the command stops at no-repair-all.
        String said = run("join Alex", "perm Alex awd.items.repair true", "perm Alex awd.items.hat true",
                "give Alex DIAMOND_HELMET 1 5", "Alex: /hat", "give Alex DIAMOND_SWORD 1 100",
                "give Alex DIAMOND_SWORD 1 3", "give Alex STONE", "Alex: /repair all");
        assertTrue(said.endsWith(msg("Alex", "no-repair-all")), said);

        said = run("perm Alex awd.items.repair.all true", "Alex: /repair all", "Alex: /repair all", "inv Alex");
        // Count 3 is the helmet and both swords, not the stone; the second /repair all hits the
        // limit of one.
        assertTrue(said.startsWith(msg("Alex", "repaired-all", "count", "3")
                + msg("Alex", "repair-left", "left", "0", "limit", "1", "days", "7")
                + msg("Alex", "repair-limit", "limit", "1", "days", "7", "time", WAIT)), said);
        assertFalse(said.matches("(?s).*damage=[1-9].*"), said);
    }

    @Test
    void moreFillsTheStackOrClampsTheNumber() {
        String said = run("join Alex", "perm Alex awd.items.more true", "give Alex ENDER_PEARL 3",
                "Alex: /more 0", "inv Alex", "Alex: /more", "inv Alex", "Alex: /more 100", "inv Alex");
        // Ender pearls stack to 16: 0 becomes 1, no number fills the stack, and 100 is cut to 16.
        assertEquals((msg("Alex", "more") + "hand: ENDER_PEARL x%d damage=0\nhelmet: -\n").repeat(3)
                .formatted(1, 16, 16), said);
    }

    @Test
    void itemNameKeepsColoursOnlyWithPermissionAndChecksLength() {
        String said = run("join Alex", "perm Alex awd.items.itemname true", "give Alex STONE",
                "Alex: /itemname &aStein", "inv Alex", "perm Alex awd.items.color true", "Alex: /iname &aStein",
                "inv Alex", "Alex: /iname " + "x".repeat(51), "Alex: /itemname", "inv Alex");
        // Without the color node, &a is dropped; each name starts with a reset code, and 51
        // characters exceed the limit of 50.
        assertEquals(msg("Alex", "name-set") + "hand: STONE x1 damage=0 name=\u00a7rStein\nhelmet: -\n"
                + msg("Alex", "name-set") + "hand: STONE x1 damage=0 name=\u00a7r\u00a7aStein\nhelmet: -\n"
                + msg("Alex", "too-long", "max", "50") + msg("Alex", "name-removed")
                + "hand: STONE x1 damage=0\nhelmet: -\n", said);
    }

    @Test
    void itemLoreSplitsLinesLimitsTheirCountAndRemoves() {
        String said = run("join Alex", "perm Alex awd.items.itemlore true", "give Alex STONE",
                "Alex: /itemlore a | b", "Alex: /ilore 1|2|3|4|5|6|7|8|9", "inv Alex", "Alex: /itemlore", "inv Alex");
        // Lines are trimmed and prefixed with colour codes; nine lines exceed the eight allowed
        // and leave the earlier lore in place.
        assertEquals(msg("Alex", "lore-set") + msg("Alex", "too-long", "max", "8 Zeilen")
                + "hand: STONE x1 damage=0 lore=[\u00a7r\u00a77a, \u00a7r\u00a77b]\nhelmet: -\n"
                + msg("Alex", "lore-removed") + "hand: STONE x1 damage=0\nhelmet: -\n", said);
    }

    @Test
    void skullGivesHeadsOfOnlineAndKnownPlayersUpToTheLimit() throws IOException {
        String said = run("join Alex", "join Bea", "perm Alex awd.items.skull true",
                "perm Alex awd.items.skull.unlimited true", "Alex: /skull Bea", "quit Bea", "Alex: /skull bea",
                "Alex: /skull Nobody", "Alex: /skull bad-name", "inv Alex");
        // After quitting, Bea is still found by a lower-case name; Nobody never joined, bad-name
        // gets the usage text, and both heads stack as one.
        assertEquals(msg("Alex", "skull", "name", "Bea").repeat(2) + msg("Alex", "skull-not-found", "name", "Nobody")
                + msg("Alex", "usage-skull") + "hand: PLAYER_HEAD x2 damage=0 owner=Bea\nhelmet: -\n", said);

        // Without unlimited the limit is one per seven days; the earlier heads did not count, so
        // only the second is refused.
        said = run("perm Alex awd.items.skull.unlimited false", "Alex: /skull Bea", "Alex: /skull Bea");
        assertEquals(msg("Alex", "skull", "name", "Bea")
                + msg("Alex", "skull-limit", "limit", "1", "days", "7", "time", WAIT), said);
        YamlConfiguration skulls = YamlConfiguration.loadConfiguration(new File(dir, "plugins/AwdItems/skulls.yml"));
        // One stamp under Alex's UUID: only the head given under the limit was recorded.
        assertEquals(1, skulls.getLongList(Bukkit.getPlayerExact("Alex").getUniqueId().toString()).size());
    }
}
