// Stand-in for Minecraft's LookControl: turns the mob's head toward the point it was told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) { // setLookAt
        wanted = new Vec3(x, y, z);
    }

    public void tick() {
        if (wanted != null) {
            double dx = wanted.f_82479_ - mob.m_20185_();
            double dz = wanted.f_82481_ - mob.m_20189_();
            mob.m_5616_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
            wanted = null;
        }
    }
}
