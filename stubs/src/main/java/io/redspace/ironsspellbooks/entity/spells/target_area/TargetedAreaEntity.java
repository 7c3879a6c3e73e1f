// Stand-in for ISB's TargetedAreaEntity: the entity that marks a spell's target area in the world.
package io.redspace.ironsspellbooks.entity.spells.target_area;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TargetedAreaEntity extends Entity {
    public TargetedAreaEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
