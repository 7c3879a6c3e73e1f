// Stand-in for ISB's ShieldEntity: the magic barrier the shield spell puts in front of its caster, with its own health.
package io.redspace.ironsspellbooks.entity.spells.shield;

import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ShieldEntity extends Entity {
    private float shieldHealth;

    public ShieldEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ShieldEntity(Level level, float health) {
        this(EntityRegistry.SHIELD, level);
        this.shieldHealth = health;
    }

    public float getShieldHealth() {
        return shieldHealth;
    }
}
