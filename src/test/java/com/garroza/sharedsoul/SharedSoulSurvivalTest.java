/*
 * Drives the plug-in end to end through a ServerConsole built on a temporary folder. Each test
 * starts the console and feeds it text lines such as "join Ann" or "damage Ann 6 CONTACT". It then
 * checks player state, PlaceholderAPI answers, printed output and log records. capture and release
 * wrap every test: they send System.out into a buffer and attach a handler to the
 * SharedSoulSurvival logger, so both can be searched afterwards. The console field is shared by
 * the helpers, so start must come before run, player or status, and release stops whichever
 * console is current.
 */
package com.garroza.sharedsoul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.ServerConsole;

/**
 * Each test loads the plug-in through the stand-in server console, as the start does, and acts
 * through its console lines.
 */
class SharedSoulSurvivalTest {
    /**
     * Logger.getLogger returns the one logger for this name, so a handler added here sees what is
     * logged under the same name.
     */
    private final Logger log = Logger.getLogger("SharedSoulSurvival");
    private final List<String> logged = new ArrayList<>();
    /**
     * Keeps only each record's message text, which the soulreload and database tests search with
     * contains.
     */
    private final Handler recorder = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logged.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    /**
     * Gathers everything printed during a test and is never cleared, so checks search it whole or
     * take its last line.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Saved before capture swaps System.out, so that release can put it back.
     */
    private final PrintStream standardOut = System.out;

    @TempDir
    File folder;

    /**
     * Null until a test starts one; a test that stops and starts again leaves the newest console
     * here for release to stop.
     */
    private ServerConsole console;

    @BeforeEach
    void capture() {
        System.setOut(new PrintStream(printed, true));
        log.addHandler(recorder);
    }

    @AfterEach
    void release() {
        // Stops the console while output is still captured, then undoes both redirections so the
        // next test starts clean.
        if (console != null) {
            console.stop();
        }
        System.setOut(standardOut);
        log.removeHandler(recorder);
    }

    /**
     * The console is started before any line runs, so players join a plug-in that is already
     * enabled.
     */
    private void start(String... lines) throws Exception {
        console = new ServerConsole(folder);
        console.start();
        run(lines);
    }

    private void run(String... lines) throws InterruptedException {
        for (String line : lines) {
            console.execute(line);
        }
    }

    private Player player(String name) {
        return console.player(name);
    }

    /**
     * Passes no player, so these placeholders give the shared values, not one player's.
     */
    private static String papi(String text) {
        return PlaceholderAPI.setPlaceholders(null, text);
    }

    private void writeConfig(String text) throws Exception {
        // Overwrites the file that start wrote, so a later soulreload reads the new text.
        Files.writeString(new File(folder, "plugins/SharedSoulSurvival/config.yml").toPath(), text);
    }

    // The status line that the console prints for the player.
    private String status(String name) throws InterruptedException {
        run("status " + name);
        // printed holds every line so far; the status answer is the last one, found by splitting
        // on any line break.
        String[] lines = printed.toString().split("\\R");
        return lines[lines.length - 1];
    }

    @Test
    void startWritesConfigRegistersPlaceholdersAndSharesStateWithPlayersOnline() throws Exception {
        console = new ServerConsole(folder);
        run("join Ann", "damage Ann 5 CONTACT", "item Ann 0 DIRT");
        // Ann joins, takes 5 damage and gets dirt before start; after start her health is 20 again
        // and slot 0 is empty, so enabling pushes the shared state onto players already online.
        console.start();
        assertTrue(new File(folder, "plugins/SharedSoulSurvival/config.yml").isFile());
        assertEquals("0", papi("%sharedsoul_deaths%"));
        assertEquals(20.0, player("Ann").getHealth());
        assertNull(player("Ann").getInventory().getItem(0));
    }

    @Test
    void stopClosesTheDatabase() throws Exception {
        start();
        console.stop();
        // After stop the deaths placeholder answers -1 rather than a count.
        assertEquals("-1", papi("%sharedsoul_deaths%"));
    }

    @Test
    void newcomerGetsTheSharedState() throws Exception {
        start("join Ann", "damage Ann 6 CONTACT", "food Ann 15", "exp Ann 20", "item Ann 0 BREAD 3", "click Ann", "wait 1",
                "join Ben");
        Player ben = player("Ben");
        // Ben joins last and gets Ann's state: 20 - 6 = 14 health, food 15, and level 2 from 20
        // points.
        assertEquals(14.0, ben.getHealth());
        assertEquals(15, ben.getFoodLevel());
        assertEquals(2, ben.getLevel());
        assertEquals("BREAD x3", String.valueOf(ben.getInventory().getItem(0)));
    }

    @Test
    void damageReachesTheOthersWithTheEffectOfItsCause() throws Exception {
        start("join Ann", "join Ben", "damage Ann 4 FALL", "damage Ann 2 FIRE");
        Player ben = player("Ben");
        // Both hits add up on Ben, 20 - 4 - 2 = 14; the fall leaves slowness, the fire leaves 20
        // fire ticks, and damage names Environment as its source.
        assertEquals(14.0, ben.getHealth());
        assertTrue(ben.hasPotionEffect(PotionEffectType.SLOW));
        assertEquals(20, ben.getFireTicks());
        assertEquals("Environment", papi("%sharedsoul_last_change_source%"));
    }

    @Test
    void healingReachesTheOthers() throws Exception {
        start("join Ann", "join Ben", "damage Ann 6 CONTACT", "heal Ann 2 EATING");
        // 20 - 6 + 2 = 16; healing names the healed player as the source, unlike the Environment
        // given for damage.
        assertEquals(16.0, player("Ben").getHealth());
        assertEquals("Ann", papi("%sharedsoul_last_change_source%"));
    }

    @Test
    void hungerAndSaturationReachTheOthers() throws Exception {
        start("join Ann", "join Ben");
        player("Ann").setSaturation(2.5f);
        run("food Ann 14");
        assertEquals(14, player("Ben").getFoodLevel());
        assertEquals(2.5f, player("Ben").getSaturation());
    }

    @Test
    void experienceGivesTheOthersLevelAndProgress() throws Exception {
        start("join Ann", "join Ben", "exp Ann 20");
        assertEquals(2, player("Ben").getLevel());
        // Player.giveExp takes 7 points for level 0 and 9 for level 1, so 20 points leave 4 of the
        // 11 that level 2 takes.
        assertEquals(4f / 11, player("Ben").getExp(), 1e-6);
        // A receiver and a newcomer count their gains from the shared total.
        run("exp Ben 1", "join Cid", "exp Cid 1");
        assertEquals(2, player("Ann").getLevel());
        // Ben's and Cid's single points raise the shared total to 22, so Ann shows 6 of 11 at
        // level 2, with no point counted twice.
        assertEquals(6f / 11, player("Ann").getExp(), 1e-6);
    }

    @Test
    void advancementIsCompletedForTheOthers() throws Exception {
        start("join Ann", "join Ben", "advance Ann story/mine_stone get_stone mine");
        // The status line ends with the advancements Ben holds, so this shows that Ann's completed
        // key reached him.
        assertTrue(status("Ben").endsWith("advancements [minecraft:story/mine_stone]"));
    }

    @Test
    void deathKillsEveryoneAndIsCountedAcrossRestarts() throws Exception {
        start("join Ann", "join Ben", "kill Ann", "wait 1");
        assertEquals(0.0, player("Ben").getHealth());
        assertTrue(printed.toString().contains("§cAnn has died! All souls fall together..."));
        // Each player's death is counted.
        assertEquals("2", papi("%sharedsoul_deaths%"));
        console.stop();
        // A new console on the same folder reads the count kept before the stop.
        start();
        assertEquals("2", papi("%sharedsoul_deaths%"));
        // After a shared death by damage, a newcomer starts with full health.
        run("join Cid", "damage Cid 20 FALL", "wait 1", "join Dan");
        assertEquals(20.0, player("Dan").getHealth());
    }

    @Test
    void inventoryArmorAndOffHandReachTheOthersAfterATick() throws Exception {
        start("join Ann", "join Ben", "item Ann 0 BREAD 3", "item Ann 36 IRON_HELMET", "item Ann 40 SHIELD", "click Ann",
                "wait 1");
        Player ann = player("Ann");
        Player ben = player("Ben");
        // After one wait Ben's contents, armor and off hand match Ann's, including the helmet put
        // in slot 36 and the shield in slot 40.
        assertEquals(Arrays.toString(ann.getInventory().getContents()), Arrays.toString(ben.getInventory().getContents()));
        assertEquals("[IRON_HELMET x1, null, null, null]", Arrays.toString(ben.getInventory().getArmorContents()));
        assertEquals("SHIELD x1", ben.getInventory().getItemInOffHand().toString());
    }

    @Test
    void potionEffectReachesTheOthersATickLater() throws Exception {
        start("join Ann", "join Ben", "effect Ann SPEED 200 1");
        // Ben lacks the effect right after Ann gets it and has it one wait later, so effects are
        // copied on the next tick.
        assertFalse(player("Ben").hasPotionEffect(PotionEffectType.SPEED));
        run("wait 1");
        assertTrue(player("Ben").hasPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void placeholdersAnswerTheSharedValues() throws Exception {
        start("join Ann", "join Ben", "damage Ann 2.75 CONTACT", "food Ann 18", "exp Ann 20", "item Ann 0 BREAD", "click Ann",
                "wait 1");
        // Health 20 - 2.75 = 17.25 prints with one decimal as 17.3, 4 of 11 points prints as 0.36,
        // and inventory_size is 1 with one item placed.
        assertEquals("17.3 20.0 18 20 0 1 2 2 0.36 Ann", papi("%sharedsoul_health% %sharedsoul_max_health% %sharedsoul_hunger%"
                + " %sharedsoul_max_hunger% %sharedsoul_deaths% %sharedsoul_inventory_size% %sharedsoul_player_count%"
                + " %sharedsoul_level% %sharedsoul_exp% %sharedsoul_last_change_source%"));
    }

    @Test
    void soulreloadByAnOpReadsTheConfigAgain() throws Exception {
        start("join Op op");
        writeConfig("debug: true\n");
        // Joined with the trailing word op, this player passes the permission check that Ann fails
        // in the test without permission.
        run("cmd Op soulreload", "damage Op 1 CONTACT");
        assertTrue(printed.toString().contains("[to Op] §aSharedSoulSurvival reloaded successfully!"));
        // debug: true takes effect only after the reload, which the logged sync message shows.
        assertTrue(logged.contains("Health synced to 19.0 by Environment"));
    }

    @Test
    void experienceCostCurveBendsAtLevels15And30() throws Exception {
        start("join Ann", "join Ben", "exp Ann 351");
        // Levels 0 to 14 cost 2L + 7, 315 points in all, so 351 leaves 36 of the 37 that level 15
        // takes (5 * 15 - 38).
        assertEquals(15, player("Ben").getLevel());
        assertEquals(36f / 37, player("Ben").getExp(), 1e-6);
        run("exp Ann 2");
        assertEquals(16, player("Ben").getLevel());
        // 36 + 2 = 38 fills level 15 with 1 point over, out of the 42 that level 16 takes.
        assertEquals(1f / 42, player("Ben").getExp(), 1e-6);
        run("exp Ann 1153");
        assertEquals(30, player("Ben").getLevel());
        // Levels 16 to 29 cost 1043 in all; 1153 - 1042 leaves 111 of the 112 that level 30 takes
        // (9 * 30 - 158).
        assertEquals(111f / 112, player("Ben").getExp(), 1e-6);
        run("exp Ann 61");
        assertEquals(31, player("Ben").getLevel());
        // 111 + 61 - 112 = 60 of the 121 that level 31 takes.
        assertEquals(60f / 121, player("Ben").getExp(), 1e-6);
    }

    @Test
    void damageOfATenthOrLessIsNotShared() throws Exception {
        start("join Ann", "join Ben", "damage Ann 0.05 CONTACT");
        // 0.05 is at most a tenth, so Ben's health, the shared health and Ben's hurt sound all
        // stay unchanged.
        assertEquals(20.0, player("Ben").getHealth());
        assertEquals("20.0", papi("%sharedsoul_health%"));
        assertFalse(printed.toString().contains("[to Ben] sound"));
    }

    @Test
    void recipeAdvancementIsNotShared() throws Exception {
        start("join Ann", "join Ben", "advance Ann recipes/bread has_wheat");
        // An advancement under recipes/ is left out, so Ben's list stays empty.
        assertTrue(status("Ben").endsWith("advancements []"));
    }

    @Test
    void inventorySyncIsSkippedAloneAndDelayedWithinTheCooldown() throws Exception {
        start("join Ann", "item Ann 0 DIRT 2", "place Ann", "break Ann", "wait 3");
        // With Ann alone, her place and break still set the source to Environment.
        assertEquals("Environment", papi("%sharedsoul_last_change_source%"));
        run("join Ben", "item Ann 0 BREAD", "click Ann", "wait 1", "item Ann 1 DIRT", "click Ann", "wait 1");
        assertEquals("BREAD x1", String.valueOf(player("Ben").getInventory().getItem(0)));
        // A second change one wait after the first is held back by the cooldown, so slot 1 is
        // still empty here.
        assertNull(player("Ben").getInventory().getItem(1));
        run("wait 2");
        // Two waits later the held change arrives.
        assertEquals("DIRT x1", String.valueOf(player("Ben").getInventory().getItem(1)));
    }

    @Test
    void soulreloadWithoutPermissionIsDeniedAndChangesNothing() throws Exception {
        start("join Ann");
        writeConfig("debug: true\n");
        run("cmd Ann soulreload", "damage Ann 1 CONTACT");
        assertTrue(printed.toString().contains("[to Ann] §cYou don't have permission to use this command!"));
        // Ann's reload is denied, so debug stays off and no sync message is logged after her
        // damage.
        assertFalse(logged.contains("Health synced to 19.0 by Environment"));
    }

    @Test
    void placeholderNamesMatchInAnyCaseAndUnknownOnesStay() throws Exception {
        start();
        // HEALTH matches health in any case, while an unknown name gets null from the expansion
        // and stays as written.
        assertEquals("20.0 %sharedsoul_nope%", papi("%sharedsoul_HEALTH% %sharedsoul_nope%"));
    }

    @Test
    void databaseThatCannotBeOpenedDisablesThePlugin() throws Exception {
        // A directory where the database file belongs makes opening it fail, so the plug-in
        // disables itself and logs why.
        new File(folder, "plugins/SharedSoulSurvival/sharedsoul.db").mkdirs();
        start();
        assertFalse(console.getPlugin().isEnabled());
        assertTrue(logged.contains("Failed to initialize database! Disabling plugin..."));
    }
}
