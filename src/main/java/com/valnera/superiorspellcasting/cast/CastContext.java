/*
 * Describes what a spell is aimed at: a context type, plus an optional entity UUID and an optional
 * position. Entity contexts take both values from the target when they are created.
 */
package com.valnera.superiorspellcasting.cast;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record CastContext(
        CastContextType type,
        UUID targetUuid,
        Vec3 targetPosition
) {
    /**
     * A null type defaults to SELF. The position is copied into a new Vec3, so the record does not
     * share the caller's instance.
     */
    public CastContext {
        type = type == null ? CastContextType.SELF : type;
        targetPosition = targetPosition == null ? null : new Vec3(targetPosition.f_82479_, targetPosition.f_82480_, targetPosition.f_82481_);
    }

    public static CastContext enemy(LivingEntity target) {
        return forEntity(CastContextType.ENEMY, target);
    }

    public static CastContext ally(LivingEntity target) {
        return forEntity(CastContextType.ALLY, target);
    }

    public static CastContext self() {
        return new CastContext(CastContextType.SELF, null, null);
    }

    public static CastContext position(Vec3 targetPosition) {
        return new CastContext(CastContextType.POSITION, null, targetPosition);
    }

    public boolean hasEntityTarget() {
        return targetUuid != null;
    }

    public boolean hasPositionTarget() {
        return targetPosition != null;
    }

    /**
     * A null target still gives a context of the requested type, but with no UUID and no position,
     * so both has-target checks return false.
     */
    private static CastContext forEntity(CastContextType type, LivingEntity target) {
        if (target == null) {
            return new CastContext(type, null, null);
        }
        return new CastContext(type, target.m_20148_(), target.m_20182_());
    }
}
