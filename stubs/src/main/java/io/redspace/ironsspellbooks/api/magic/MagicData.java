// Stand-in for ISB's MagicData: an entity's spellcasting state (here, the additional cast data), one per entity.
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
}
