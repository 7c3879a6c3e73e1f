// Stand-in for ISB's AbstractSpell: a spell's id, school, rarity, levels, cast time and cast-data kind, and its cast steps.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.capabilities.magic.ImpulseCastData;
import io.redspace.ironsspellbooks.capabilities.magic.MultiTargetEntityCastData;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.spells.EntityCastData;
import io.redspace.ironsspellbooks.spells.TargetAreaCastData;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractSpell {
    private final String spellId;
    private final SchoolType school;
    private final SpellRarity baseRarity;
    private final int castTime;
    private final int minLevel;
    private final int maxLevel;

    protected AbstractSpell(String path, SchoolType school, SpellRarity baseRarity, int castTime, int minLevel, int maxLevel) {
        this.spellId = "irons_spellbooks:" + path;
        this.school = school;
        this.baseRarity = baseRarity;
        this.castTime = castTime;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public String getSpellId() {
        return spellId;
    }

    public SchoolType getSchoolType() {
        return school;
    }

    public CastType getCastType() {
        return castTime > 0 ? CastType.LONG : CastType.INSTANT;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    // The level a caster casts at: the level asked for.
    public int getLevelFor(int level, LivingEntity caster) {
        return level;
    }

    // The base rarity at the min level, one step rarer every two levels above it, at most LEGENDARY.
    public SpellRarity getRarity(int level) {
        SpellRarity[] rarities = SpellRarity.values();
        int steps = Math.max(0, level - minLevel) / 2;
        int index = Math.min(baseRarity.ordinal() + steps, rarities.length - 1);
        return rarities[index];
    }

    public int getEffectiveCastTime(int level, LivingEntity entity) {
        return castTime;
    }

    // The kind of cast data this spell takes from the caster's MagicData; null for a spell that takes none.
    public ICastDataSerializable getEmptyCastData() {
        return null;
    }

    // A spell whose kind needs a target fails unless the caster's cast data is of that kind and holds one.
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        ICastDataSerializable kind = getEmptyCastData();
        ICastData data = playerMagicData == null ? null : playerMagicData.getAdditionalCastData();
        if (kind instanceof TargetEntityCastData) {
            return data instanceof TargetEntityCastData targeted && isLive(targeted.getTarget());
        }
        if (kind instanceof MultiTargetEntityCastData) {
            return data instanceof MultiTargetEntityCastData multi && multi.getTargets().stream().anyMatch(AbstractSpell::isLive);
        }
        if (kind instanceof TargetedTargetAreaCastData) {
            return data instanceof TargetedTargetAreaCastData targeted && isLive(targeted.getTarget());
        }
        if (kind instanceof TargetAreaCastData) {
            return data instanceof TargetAreaCastData area && area.getCenter() != null;
        }
        return true;
    }

    // The wind-up's first step and ticks: nothing to show here.
    public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
    }

    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        announceCast(spellLevel, entity, playerMagicData);
    }

    // The cast is over (done or cancelled): the caster's cast data is cleared.
    public void onServerCastComplete(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData, boolean cancelled) {
        if (playerMagicData != null) {
            playerMagicData.resetAdditionalCastData();
        }
    }

    // A mob stops casting at a target once the target is dead.
    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) {
        return target == null || !target.m_6084_();
    }

    // Prints the cast's one line: caster, spell, level and the target taken from the cast data.
    protected void announceCast(int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        System.out.println("[irons_spellbooks] " + entity.m_6302_() + "(" + entity.m_6095_() + ") casts " + spellId
                + " (level " + spellLevel + ") at " + describeTarget(playerMagicData));
    }

    // The target in the caster's cast data, if that data is of this spell's kind.
    protected String describeTarget(MagicData playerMagicData) {
        ICastDataSerializable kind = getEmptyCastData();
        ICastData data = playerMagicData == null ? null : playerMagicData.getAdditionalCastData();
        if (kind == null || data == null || data.getClass() != kind.getClass()) {
            return "none";
        }
        if (data instanceof TargetEntityCastData targeted) {
            return name(targeted.getTarget());
        }
        if (data instanceof TargetedTargetAreaCastData targeted) {
            return name(targeted.getTarget());
        }
        if (data instanceof EntityCastData single) {
            return name(single.getTarget());
        }
        if (data instanceof MultiTargetEntityCastData multi) {
            List<Entity> targets = multi.getTargets();
            return targets.isEmpty() ? "none" : targets.stream().map(AbstractSpell::name).collect(Collectors.joining(", "));
        }
        if (data instanceof TargetAreaCastData area) {
            return area.getCenter() == null ? "none" : area.getCenter().toString();
        }
        if (data instanceof ImpulseCastData impulse) {
            return impulse.hasImpulse() ? "direction " + new Vec3(impulse.x(), impulse.y(), impulse.z()) : "none";
        }
        return "none";
    }

    private static String name(Entity entity) {
        return entity == null ? "none" : entity.m_6302_();
    }

    private static boolean isLive(Entity entity) {
        return entity != null && entity.m_6084_();
    }

    @Override
    public String toString() {
        return spellId;
    }
}
