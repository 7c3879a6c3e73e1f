// Stand-in for ISB's TargetedTargetAreaCastData: cast data holding the living target whose area a spell strikes.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;

import net.minecraft.world.entity.LivingEntity;

public class TargetedTargetAreaCastData implements ICastDataSerializable {
    private final LivingEntity target;

    public TargetedTargetAreaCastData() {
        this(null, null);
    }

    // The stand-in draws no area, so the area entity is not kept.
    public TargetedTargetAreaCastData(LivingEntity target, TargetedAreaEntity areaEntity) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }
}
