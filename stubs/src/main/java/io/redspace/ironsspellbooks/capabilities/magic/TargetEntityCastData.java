// Stand-in for ISB's TargetEntityCastData: cast data holding the living entity a spell is aimed at.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

import net.minecraft.world.entity.LivingEntity;

public class TargetEntityCastData implements ICastDataSerializable {
    private final LivingEntity target;

    public TargetEntityCastData() {
        this(null);
    }

    public TargetEntityCastData(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }
}
