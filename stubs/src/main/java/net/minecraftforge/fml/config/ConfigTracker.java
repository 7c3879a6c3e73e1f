// Stand-in for Forge's ConfigTracker: reads, corrects and writes mods' TOML config files, and reloads them when edited.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private static final Logger LOGGER = LogManager.getLogger("ConfigTracker");

    private final List<Tracked> tracked = new CopyOnWriteArrayList<>();

    private ConfigTracker() {
    }

    /** Called by ModLoadingContext.registerConfig. */
    public void trackConfig(ModConfig config) {
        Objects.requireNonNull(config, "config");
        for (Tracked t : tracked) {
            if (t.config.getFileName().equals(config.getFileName())) {
                throw new IllegalStateException("config file " + config.getFileName() + " is already registered by "
                        + t.config.getModId());
            }
        }
        tracked.add(new Tracked(config));
    }

    /** Host side: every registered config, in registration order. */
    public List<ModConfig> getConfigs() {
        List<ModConfig> out = new ArrayList<>();
        for (Tracked t : tracked) {
            out.add(t.config);
        }
        return out;
    }

    /**
     * Host side: loads every registered config not loaded yet from configDir/fileName, creating or
     * correcting the file as needed, then posts ModConfigEvent.Loading for it on modBus.
     */
    public void loadConfigs(Path configDir, IEventBus modBus) {
        Objects.requireNonNull(configDir, "configDir");
        Objects.requireNonNull(modBus, "modBus");
        for (Tracked t : tracked) {
            if (t.file != null) {
                continue;
            }
            Path file = configDir.resolve(t.config.getFileName()).toAbsolutePath().normalize();
            try {
                Files.createDirectories(file.getParent());
                t.file = file;
                t.bus = modBus;
                t.config.setFullPath(file);
                readCorrectAndLoad(t, true);
            } catch (IOException e) {
                t.file = null;
                throw new UncheckedIOException("could not load config file " + file + " for mod "
                        + t.config.getModId(), e);
            }
            modBus.post(new ModConfigEvent.Loading(t.config));
        }
    }

    /**
     * Host side, call each server tick: re-reads every loaded config whose file changed (last-modified
     * time or size, or it appeared or vanished) since it was last read or written here, corrects it
     * like on load, and posts ModConfigEvent.Reloading for it on its mod's bus.
     */
    public void checkForChanges() {
        for (Tracked t : tracked) {
            if (t.file == null) {
                continue;
            }
            FileStamp now;
            try {
                now = FileStamp.of(t.file);
            } catch (IOException e) {
                continue;
            }
            if (now.equals(t.stamp)) {
                continue;
            }
            boolean reloaded;
            try {
                reloaded = readCorrectAndLoad(t, false);
            } catch (IOException e) {
                LOGGER.warn("Could not reload config file {} for mod {}: {}", t.file, t.config.getModId(), e.toString());
                t.stamp = now;
                continue;
            }
            if (reloaded) {
                LOGGER.info("Reloaded config file {} for mod {}", t.file, t.config.getModId());
                t.bus.post(new ModConfigEvent.Reloading(t.config));
            }
        }
    }

    /**
     * Reads the file (a missing file counts as empty), corrects it against the spec, writes it back
     * if it was missing or corrected, and loads the values into the spec. On a TOML syntax error the
     * first load backs the file up and starts from defaults; a reload keeps the current values and
     * leaves the file alone (returning false) until it changes again.
     */
    private boolean readCorrectAndLoad(Tracked t, boolean firstLoad) throws IOException {
        ModConfig config = t.config;
        ForgeConfigSpec spec = config.getSpec();
        FileStamp before = FileStamp.of(t.file);
        boolean exists = before.exists;
        UnmodifiableConfig parsed;
        if (exists) {
            String text = readText(t.file);
            try {
                parsed = new TomlParser().parse(new StringReader(text));
            } catch (ParsingException e) {
                if (!firstLoad) {
                    LOGGER.warn("Config file {} for mod {} is not valid TOML, keeping the current values: {}",
                            t.file, config.getModId(), oneLine(e.getMessage()));
                    t.stamp = before;
                    return false;
                }
                Path backup = t.file.resolveSibling(t.file.getFileName() + ".bak");
                Files.copy(t.file, backup, StandardCopyOption.REPLACE_EXISTING);
                LOGGER.warn("Config file {} for mod {} is not valid TOML ({}); saved it as {} and using defaults",
                        t.file, config.getModId(), oneLine(e.getMessage()), backup.getFileName());
                parsed = TomlFormat.newConfig();
                exists = false;
            }
        } else {
            parsed = TomlFormat.newConfig();
        }

        ForgeConfigSpec.Correction correction = spec.correct(parsed);
        if (!exists || correction.wasCorrected()) {
            write(t.file, correction.getConfig());
            t.stamp = FileStamp.of(t.file);
            if (!exists) {
                LOGGER.info("Wrote config file {} for mod {} with default values", t.file, config.getModId());
            } else {
                LOGGER.info("Corrected config file {} for mod {}: {}", t.file, config.getModId(),
                        String.join("; ", correction.getCorrections()));
            }
        } else {
            // The stamp from before reading: if the file changed while we read it, it is read again next check.
            t.stamp = before;
        }
        spec.load(correction.getConfig());
        return true;
    }

    private static String oneLine(String message) {
        return message == null ? "" : message.replace("\r", "\\r").replace("\n", "\\n");
    }

    private static String readText(Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return text;
    }

    private static void write(Path file, CommentedConfig config) throws IOException {
        TomlWriter writer = new TomlWriter();
        writer.setIndent("");
        StringWriter out = new StringWriter();
        writer.write(config, out);
        String text = out.toString().stripLeading();
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, text, StandardCharsets.UTF_8);
        try {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static final class Tracked {
        private final ModConfig config;
        private volatile Path file;
        private volatile FileStamp stamp;
        private volatile IEventBus bus;

        private Tracked(ModConfig config) {
            this.config = config;
        }
    }

    /** What a file looked like when last read or written: whether it existed, its modification time and size. */
    private record FileStamp(boolean exists, long modifiedNanos, long size) {
        static FileStamp of(Path file) throws IOException {
            try {
                BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
                return new FileStamp(true,
                        attributes.lastModifiedTime().to(java.util.concurrent.TimeUnit.NANOSECONDS),
                        attributes.size());
            } catch (NoSuchFileException e) {
                return new FileStamp(false, 0L, -1L);
            }
        }
    }
}
