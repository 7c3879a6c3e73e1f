// Stand-in for Minecraft's Component: translatable chat text, resolved through the en_us lang files on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.packs.resources.ResourceManager;

public class Component {
    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    // translatable(key, args)
    public static Component m_237110_(String key, Object... args) {
        return new Component(key, args);
    }

    // translatable(key)
    public static Component m_237115_(String key) {
        return new Component(key, new Object[0]);
    }

    /**
     * Literal text is looked up as a lang key here, and any %s or %d in it becomes empty;
     * Minecraft shows literal text as written.
     */
    public static Component literal(String text) {
        return new Component(text, new Object[0]);
    }

    public String getString() {
        String pattern = language().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // Only %s and %d are filled here; Minecraft also handles %% and indexed forms such as
            // %1$s.
            if (c == '%' && i + 1 < pattern.length() && "sd".indexOf(pattern.charAt(i + 1)) >= 0) {
                out.append(next < args.length ? args[next++] : "");
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (Path root : ResourceManager.classpathRoots("assets")) {
                try (var namespaces = Files.list(root)) {
                    for (Path ns : namespaces.toList()) {
                        Path file = ns.resolve("lang/en_us.json");
                        if (Files.exists(file)) {
                            JsonObject obj = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                            obj.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return language;
    }

    @Override
    public String toString() {
        return getString();
    }
}
