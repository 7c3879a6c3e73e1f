package com.valnera.superiorspellcasting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

// One stand-in server per test run, in a temporary folder, driven the way its console and its user drive it.
public final class TestServer {
    /**
     * Created once per test run; every test and every restart share this folder.
     */
    public static final Path DIR = tempDir();
    private static final Path CONFIG = DIR.resolve("config/superior_spellcasting.toml");
    private static Main main;
    private static long edits;

    private TestServer() {
    }

    private static Path tempDir() {
        try {
            return Files.createTempDirectory("superior-server");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts a server on first use and again after a stop, so tests can stop it and simply call
     * get to bring it back.
     */
    public static synchronized Main get() {
        if (main == null || main.isStopped()) {
            main = Main.start(DIR);
        }
        return main;
    }

    /**
     * The new server reuses DIR, so world data and config carry over the restart.
     */
    public static Main restart() {
        get().stop();
        return get();
    }

    public static MinecraftServer server() {
        return get().getServer();
    }

    public static int run(String line) {
        return get().run(line);
    }

    // Runs a console line and returns what it printed.
    public static String output(String line) {
        // System.out is restored in finally, even if the command throws.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            run(line);
        } finally {
            System.setOut(original);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void tick(int n) {
        run("tick " + n);
    }

    // Edits a setting in the config file while the server runs; the next tick reloads it.
    public static void config(String key, String value) {
        get();
        try {
            String text = Files.readString(CONFIG);
            // Replaces the whole "key = ..." line and keeps its indentation. quoteReplacement
            // makes "$" and "\" in the value literal. If no line matches, the file is unchanged.
            Files.writeString(CONFIG, text.replaceAll("(?m)^(\\s*)" + key + " = .*$", "$1" + Matcher.quoteReplacement(key + " = " + value)));
            // Each edit is stamped a further second ahead (the third is now + 3000 ms), so every
            // edit looks newer than the previous one even within the same second.
            Files.setLastModifiedTime(CONFIG, FileTime.fromMillis(System.currentTimeMillis() + ++edits * 1000));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The tick lets the server pick up the change before the caller goes on.
        tick(1);
    }

    // Deletes the config file: the server writes the defaults again and reloads them.
    public static void resetConfig() {
        try {
            Files.deleteIfExists(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tick(1);
    }

    // Writes data/<path> into the world's test data pack; takes effect on "reload".
    public static void datapack(String path, String json) {
        try {
            Path file = DIR.resolve("world/datapacks/test/data/" + path);
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void clearDatapacks() {
        try (Stream<Path> files = Files.walk(DIR.resolve("world/datapacks"))) {
            // Reverse order deletes files before their folders. The datapacks folder itself is
            // removed too. If it is missing, the error is ignored and the reload still runs.
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        } catch (IOException e) {
            // nothing to clear
        }
        run("reload");
    }

    public static Mob summon(String type, double x, double y, double z) {
        run("summon " + type + " " + x + " " + y + " " + z);
        Entity last = null;
        // Takes the last entity the level iterates as the one just summoned. The cast fails if it
        // is not a Mob.
        for (Entity e : server().m_129783_().m_8583_()) {
            last = e;
        }
        return (Mob) last;
    }

    // No mobs, no test data pack, default settings.
    public static void freshWorld() {
        get();
        // Mobs are removed first, so the ticks run by the reload and the config reset find no
        // leftovers.
        clearMobs();
        clearDatapacks();
        resetConfig();
    }

    // Removes every entity but the player, with no death events.
    public static void clearMobs() {
        for (Entity e : server().m_129783_().m_8583_()) {
            if (!(e instanceof Player)) {
                // discard fires no death event, so first-kill flags and progression stay
                // unchanged.
                e.discard();
            }
        }
    }
}
