// Stand-in for Minecraft's ServerLevel: a level on the server that ticks its entities and keeps its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path dataDir) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override
    public MinecraftServer m_7654_() { // getServer
        return server;
    }

    public Entity m_8791_(UUID uuid) { // getEntity(uuid)
        for (Entity e : entities) {
            if (e.m_20148_().equals(uuid) && !e.isRemoved()) {
                return e;
            }
        }
        return null;
    }

    public Iterable<Entity> m_8583_() { // getAllEntities
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    public DimensionDataStorage m_8895_() { // getDataStorage
        return dataStorage;
    }

    /**
     * Only game time and entities advance here, while Minecraft's level tick also runs weather,
     * day time, block ticks and chunk work.
     */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) {
                e.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
