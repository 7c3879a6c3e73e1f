// Stand-in for Minecraft's LivingEntity: health and mob effects that count down each tick.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float f_20883_; // yBodyRot
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create();
    private float yHeadRot;
    private float health = 20.0F;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
    }

    @Override
    public boolean m_6084_() { // isAlive
        return super.m_6084_() && health > 0.0F;
    }

    public float m_21223_() { // getHealth
        return health;
    }

    /**
     * Fixed at 20, where the game reads it from the max health attribute.
     */
    public float m_21233_() { // getMaxHealth
        return 20.0F;
    }

    public void setHealth(float health) {
        // Only the upper bound is clamped, so a negative value is kept, where the game also clamps
        // to 0.
        this.health = Math.min(health, m_21233_());
    }

    public boolean m_21023_(MobEffect effect) { // hasEffect
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) { // getEffect
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) { // removeEffect
        return effects.remove(effect) != null;
    }

    public boolean m_7292_(MobEffectInstance instance) { // addEffect
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() {
        return effects;
    }

    public RandomSource m_217043_() { // getRandom
        return random;
    }

    public boolean m_142582_(Entity other) { // hasLineOfSight: no blocks, so only the level and 128 blocks limit it
        return other.m_9236_() == m_9236_() && m_20280_(other) < 128.0D * 128.0D;
    }

    public float m_6080_() { // getYHeadRot
        return yHeadRot;
    }

    public void m_5616_(float rot) { // setYHeadRot
        yHeadRot = rot;
    }
}
