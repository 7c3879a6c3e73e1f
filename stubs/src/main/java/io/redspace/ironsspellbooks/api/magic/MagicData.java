// Stand-in for ISB's MagicData: an entity's spellcasting state (the spell being cast, and the additional cast data), one per entity.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.spells.ICastData;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<LivingEntity, MagicData> BY_ENTITY = new WeakHashMap<>();

    private ICastData additionalCastData;
    private String castingSpellId = "";
    private int castingSpellLevel;
    private int castDurationRemaining;

    // The entity's MagicData, the same on every call: a magic entity's own, or one kept for the entity here.
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        Objects.requireNonNull(entity, "entity");
        if (entity instanceof IMagicEntity magicEntity) {
            return magicEntity.getMagicData();
        }
        synchronized (BY_ENTITY) {
            return BY_ENTITY.computeIfAbsent(entity, e -> new MagicData());
        }
    }

    public ICastData getAdditionalCastData() {
        return additionalCastData;
    }

    public void setAdditionalCastData(ICastData data) {
        additionalCastData = data;
    }

    public void resetAdditionalCastData() {
        additionalCastData = null;
    }

    public void initiateCast(String spellId, int spellLevel, int castDuration) {
        castingSpellId = spellId;
        castingSpellLevel = spellLevel;
        castDurationRemaining = Math.max(0, castDuration);
    }

    public void handleCastDuration() {
        if (castDurationRemaining > 0) {
            castDurationRemaining--;
        }
    }

    public void resetCastingState() {
        castingSpellId = "";
        castingSpellLevel = 0;
        castDurationRemaining = 0;
        resetAdditionalCastData();
    }

    public boolean isCasting() {
        return !castingSpellId.isEmpty();
    }

    public String getCastingSpellId() {
        return castingSpellId;
    }

    public int getCastingSpellLevel() {
        return castingSpellLevel;
    }

    public int getCastDurationRemaining() {
        return castDurationRemaining;
    }
}
