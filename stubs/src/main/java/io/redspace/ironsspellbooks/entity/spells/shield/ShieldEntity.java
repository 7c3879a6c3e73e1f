// Stand-in for ISB's ShieldEntity: the magic barrier the shield spell puts in front of its caster.
package io.redspace.ironsspellbooks.entity.spells.shield;

import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShieldEntity extends Entity {
    public ShieldEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ShieldEntity(Level level) {
        this(EntityRegistry.SHIELD, level);
    }
}
