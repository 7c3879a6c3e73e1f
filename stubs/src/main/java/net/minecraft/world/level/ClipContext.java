// Stand-in for Minecraft's ClipContext: a ray from one point to another.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block { COLLIDER }

    public enum Fluid { NONE }

    // No blocks here, so nothing of the ray is kept.
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    }
}
