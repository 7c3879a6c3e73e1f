// Stand-in for Minecraft's SimpleJsonResourceReloadListener: hands the JSON files of data/<ns>/<directory>/ to m_5787_ (apply).
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final String directory;

    /**
     * Gson is ignored here, while Minecraft parses the files with it.
     */
    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.directory = directory;
    }

    @Override
    public void reload(ResourceManager manager) {
        m_5787_(manager.list(directory), manager, ProfilerFiller.INACTIVE);
    }

    protected abstract void m_5787_(Map<ResourceLocation, JsonElement> map, ResourceManager manager, ProfilerFiller profiler); // apply
}
