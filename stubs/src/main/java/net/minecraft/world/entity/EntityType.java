// Stand-in for Minecraft's EntityType: a kind of entity, its factory, whether it is hostile, and the tags it is in.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Monster> ZOMBIE = register("minecraft:zombie", Monster::new, true);
    public static final EntityType<Monster> SKELETON = register("minecraft:skeleton", Monster::new, true);
    public static final EntityType<Monster> CREEPER = register("minecraft:creeper", Monster::new, true);
    public static final EntityType<Mob> PIG = register("minecraft:pig", Mob::new, false);
    public static final EntityType<Entity> PLAYER = register("minecraft:player", null, false);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final boolean hostile;
    private Set<TagKey<EntityType<?>>> tags = Set.of();

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, boolean hostile) {
        this.factory = factory;
        this.hostile = hostile;
    }

    /**
     * Vanilla builds each type from an EntityType.Builder; this stub takes the factory and a
     * hostile flag directly.
     */
    public static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, boolean hostile) {
        EntityType<T> type = new EntityType<>(factory, hostile);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), type);
        return type;
    }

    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /**
     * Vanilla EntityType has no such flag and keeps a MobCategory instead.
     */
    public boolean isHostile() {
        return hostile;
    }

    // is(tag)
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    // Binds the loaded entity type tags: tag id -> ids of the types in it.
    public static void bindTags(Map<ResourceLocation, Set<ResourceLocation>> loaded) {
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            Set<TagKey<EntityType<?>>> in = new HashSet<>();
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            loaded.forEach((tag, members) -> {
                if (members.contains(id)) {
                    in.add(TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256939_, tag));
                }
            });
            type.tags = Set.copyOf(in);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }
}
