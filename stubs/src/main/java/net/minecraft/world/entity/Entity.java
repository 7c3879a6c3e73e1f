// Stand-in for Minecraft's Entity: a thing in a level with a position, rotation, uuid and Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public int f_19797_; // tickCount
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /**
     * Only counts ticks; the game's Entity.tick also runs its base tick, which handles things such
     * as fire, fluids and portals.
     */
    public void tick() {
        f_19797_++;
    }

    public Level m_9236_() { // level
        return level;
    }

    public EntityType<?> m_6095_() { // getType
        return type;
    }

    public UUID m_20148_() { // getUUID
        return uuid;
    }

    public String m_6302_() { // getScoreboardName
        return uuid.toString();
    }

    public boolean m_6084_() { // isAlive
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 m_20182_() { // position
        return position;
    }

    public Vec3 m_146892_() { // getEyePosition
        return new Vec3(position.f_82479_, m_20188_(), position.f_82481_);
    }

    public Vec3 m_20154_() { // getLookAngle
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double m_20185_() { // getX
        return position.f_82479_;
    }

    public double m_20189_() { // getZ
        return position.f_82481_;
    }

    public double m_20188_() { // getEyeY
        // Eye height is fixed at 1.62 for every entity here, where the game uses each type's and
        // pose's own eye height.
        return position.f_82480_ + 1.62D;
    }

    public AABB m_20191_() { // getBoundingBox
        // The box is always 0.6 wide and 1.8 tall above the feet, whatever the type, where the
        // game sizes it from the type's dimensions.
        return new AABB(position.f_82479_ - 0.3D, position.f_82480_, position.f_82481_ - 0.3D,
                position.f_82479_ + 0.3D, position.f_82480_ + 1.8D, position.f_82481_ + 0.3D);
    }

    public float m_146908_() { // getYRot
        return yRot;
    }

    public float m_146909_() { // getXRot
        return xRot;
    }

    public void m_146922_(float rot) { // setYRot
        yRot = rot;
    }

    public void m_146926_(float rot) { // setXRot
        xRot = rot;
    }

    public float m_20270_(Entity other) { // distanceTo
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20275_(double x, double y, double z) { // distanceToSqr(x, y, z)
        return m_20238_(new Vec3(x, y, z));
    }

    public double m_20280_(Entity other) { // distanceToSqr(entity)
        return m_20238_(other.m_20182_());
    }

    public double m_20238_(Vec3 v) { // distanceToSqr(vec)
        return position.m_82546_(v).m_82556_();
    }

    public boolean m_7307_(Entity other) { // isAlliedTo: no teams here
        return false;
    }

    public CommandSourceStack m_20203_() { // createCommandSourceStack
        return new CommandSourceStack(level.m_7654_(), 0, false);
    }
}
