// Stand-in for Minecraft's PreparableReloadListener: something that rereads pack data on each (re)load.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
