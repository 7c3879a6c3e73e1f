// Stand-in for ISB's MultiTargetEntityCastData: cast data holding the entities a spell is aimed at (none when empty).
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class MultiTargetEntityCastData implements ICastDataSerializable {
    private final List<Entity> targets = new ArrayList<>();

    public MultiTargetEntityCastData(Entity... targets) {
        for (Entity target : targets) {
            if (target != null) {
                this.targets.add(target);
            }
        }
    }

    public List<Entity> getTargets() {
        return List.copyOf(targets);
    }
}
