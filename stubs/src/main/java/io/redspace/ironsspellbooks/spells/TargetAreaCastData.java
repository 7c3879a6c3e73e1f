// Stand-in for ISB's TargetAreaCastData: cast data holding the centre of the area a spell strikes.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;

import net.minecraft.world.phys.Vec3;

public class TargetAreaCastData implements ICastDataSerializable {
    private final Vec3 center;

    public TargetAreaCastData() {
        this(null, null);
    }

    // The stand-in draws no area, so the area entity is not kept.
    public TargetAreaCastData(Vec3 center, TargetedAreaEntity areaEntity) {
        this.center = center;
    }

    public Vec3 getCenter() {
        return center;
    }
}
