// Stand-in for Minecraft's Registries: keys of the registries the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class Registries {
    // ENTITY_TYPE
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ =
            new ResourceKey<>(new ResourceLocation("root"), new ResourceLocation("entity_type"));

    private Registries() {
    }
}
