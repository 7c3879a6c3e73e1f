// Stand-in for ISB's EntityCastData: cast data holding one entity the spell acts on.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

import net.minecraft.world.entity.Entity;

public class EntityCastData implements ICastDataSerializable {
    private final Entity target;

    public EntityCastData() {
        this(null);
    }

    public EntityCastData(Entity target) {
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }
}
