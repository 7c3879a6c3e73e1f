// Stand-in for Forge's ForgeRegistries: the entity type and mob effect registries, holding what was registered.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Simple<>();
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new Simple<>();

    private ForgeRegistries() {
    }

    private static final class Simple<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

        @Override
        public ResourceLocation getKey(V value) {
            return keys.get(value);
        }

        @Override
        public V getValue(ResourceLocation key) {
            // A key that was never registered gives null here for both registries, where Forge's
            // entity type registry has a default entry and gives that instead.
            return byKey.get(key);
        }

        @Override
        public void register(ResourceLocation key, V value) {
            if (byKey.containsKey(key)) {
                throw new IllegalStateException("Duplicate registration " + key);
            }
            byKey.put(key, value);
            keys.put(value, key);
        }

        @Override
        public Collection<V> getValues() {
            return new ArrayList<>(byKey.values());
        }
    }
}
