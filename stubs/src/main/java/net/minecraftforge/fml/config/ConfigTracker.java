// Stand-in for Forge's ConfigTracker: the host's side of mod configs; reads config/<file>, writes it back with
// defaults and comments where settings are missing or wrong, and rereads it when it changes.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LogManager.getLogger("ConfigTracker");
    private final List<Tracked> configs = new ArrayList<>();

    private static final class Tracked {
        private final ModConfig config;
        private IEventBus bus;
        private Path file;
        private String stamp;

        private Tracked(ModConfig config) {
            this.config = config;
        }
    }

    public void trackConfig(ModConfig config) {
        configs.add(new Tracked(config));
    }

    // Loads every config not loaded yet from configDir and posts ModConfigEvent.Loading on modBus.
    public void loadConfigs(Path configDir, IEventBus modBus) {
        for (Tracked t : configs) {
            if (t.file == null) {
                t.file = configDir.resolve(t.config.getFileName());
                t.bus = modBus;
                read(t);
                modBus.post(new ModConfigEvent.Loading(t.config));
            }
        }
    }

    // Called each tick: a config file changed since it was last read or written is read again, then
    // ModConfigEvent.Reloading is posted on its mod's bus.
    public void checkForChanges() {
        for (Tracked t : configs) {
            if (t.file != null && !Objects.equals(stamp(t.file), t.stamp)) {
                read(t);
                LOGGER.info("Reloaded config file {}", t.file);
                t.bus.post(new ModConfigEvent.Reloading(t.config));
            }
        }
    }

    private static void read(Tracked t) {
        try {
            Files.createDirectories(t.file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig file = CommentedFileConfig.builder(t.file).preserveInsertionOrder().build()) {
            try {
                file.load();
            } catch (ParsingException e) {
                LOGGER.warn("Config file {} could not be read, its settings are set back to their defaults: {}", t.file, e.getMessage());
                file.clear();
            }
            if (t.config.getSpec().load(file)) {
                file.save();
                LOGGER.info("Wrote config file {} with defaults for its missing or invalid settings", t.file);
            }
        }
        t.stamp = stamp(t.file);
    }

    private static String stamp(Path file) {
        try {
            return Files.getLastModifiedTime(file) + " " + Files.size(file);
        } catch (IOException e) {
            return null;
        }
    }
}
