// Stand-in for Minecraft's Level: the entities of one world, its game time; no blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;

public abstract class Level {
    public final boolean f_46443_; // isClientSide
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() { // isClientSide()
        return f_46443_;
    }

    public abstract MinecraftServer m_7654_(); // getServer

    public long m_46467_() { // getGameTime
        return gameTime;
    }

    public boolean m_7967_(Entity entity) { // addFreshEntity
        entities.add(entity);
        return true;
    }

    public HitResult m_45547_(ClipContext context) { // clip: no blocks, so the ray always misses
        return new HitResult(HitResult.Type.MISS);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (clazz.isInstance(e) && !e.isRemoved() && e.m_20191_().intersects(box) && filter.test(clazz.cast(e))) {
                out.add(clazz.cast(e));
            }
        }
        return out;
    }
}
