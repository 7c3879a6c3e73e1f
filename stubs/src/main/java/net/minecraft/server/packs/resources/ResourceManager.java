// Stand-in for Minecraft's ResourceManager: the data of the loaded packs (mods' resources on the classpath, then world/datapacks/*/), read as JSON.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private final List<Path> dataRoots;

    public ResourceManager(List<Path> dataRoots) {
        this.dataRoots = dataRoots;
    }

    // The "data" folders of the classpath, then of each pack folder in world/datapacks.
    public static ResourceManager forWorld(Path worldDir) {
        List<Path> roots = new ArrayList<>(classpathRoots("data"));
        Path packs = worldDir.resolve("datapacks");
        if (Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                // Any world subfolder that holds a data folder counts as a pack here, taken in
                // name order; Minecraft also needs pack.mcmeta, reads zipped packs and orders
                // packs by the world's saved settings.
                list.sorted().map(p -> p.resolve("data")).filter(Files::isDirectory).forEach(roots::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new ResourceManager(roots);
    }

    // The folders named top at the roots of the classpath, in directories and jars alike.
    public static List<Path> classpathRoots(String top) {
        List<Path> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(top))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // opened before
                    }
                }
                out.add(Path.of(uri));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    // Every data/<ns>/<dir>/**.json of every pack, in pack order, keyed <ns>:<path without .json>; unparsable files are logged and skipped.
    public List<Map.Entry<ResourceLocation, JsonElement>> listAll(String dir) {
        List<Map.Entry<ResourceLocation, JsonElement>> out = new ArrayList<>();
        for (Path root : dataRoots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path ns : namespaces.sorted().toList()) {
                    Path base = ns.resolve(dir);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String rel = base.relativize(file).toString().replace('\\', '/');
                            String id = ns.getFileName().toString().replace("/", "") + ":" + rel.substring(0, rel.length() - 5);
                            try {
                                out.add(new AbstractMap.SimpleEntry<>(new ResourceLocation(id), JsonParser.parseString(Files.readString(file))));
                            } catch (RuntimeException e) {
                                LOGGER.error("Couldn't parse data file {} from {}: {}", id, file, e.getMessage());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    // The same, later packs replacing earlier files of the same id.
    public Map<ResourceLocation, JsonElement> list(String dir) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        listAll(dir).forEach(e -> out.put(e.getKey(), e.getValue()));
        return out;
    }
}
