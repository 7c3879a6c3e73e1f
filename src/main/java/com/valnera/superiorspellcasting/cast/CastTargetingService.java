/*
 * Turns a cast context (the caster itself, an entity looked up by UUID, or a world position) into
 * concrete targets, aim points, range checks and line-of-sight results for a mob casting spells.
 * Viability is checked in two tiers. quickCheck validates inputs, magic data, range, and whether
 * the spell's empty cast-data type accepts an entity or a position target. fullCheck then adds a
 * trial run of the spell's own pre-cast check. For that trial it snapshots the magic data's
 * additional cast data and the mob's rotation, writes cast data built from the context, turns the
 * mob to aim, and restores both when the block closes. Retreat and advance helpers return
 * horizontal movement targets.
 */
package com.valnera.superiorspellcasting.cast;

import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import io.redspace.ironsspellbooks.capabilities.magic.ImpulseCastData;
import io.redspace.ironsspellbooks.capabilities.magic.MultiTargetEntityCastData;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.spells.EntityCastData;
import io.redspace.ironsspellbooks.spells.TargetAreaCastData;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CastTargetingService {
    private CastTargetingService() {
    }

    /**
     * Prefers the data an IMagicEntity carries. If the mob is not one, its data is null, or the
     * lookup throws, it falls back to MagicData.getPlayerMagicData. An exception there yields
     * null, so callers must handle a null result.
     */
    public static MagicData resolveMagicData(Mob mob) {
        if (mob == null) {
            return null;
        }
        try {
            if (mob instanceof IMagicEntity magicEntity) {
                MagicData data = magicEntity.getMagicData();
                if (data != null) {
                    return data;
                }
            }
        } catch (Exception ignored) {
            // Defensive fallback below.
        }

        try {
            return MagicData.getPlayerMagicData(mob);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * SELF returns the caster with no lookup. Otherwise the stored UUID is looked up only on a
     * ServerLevel. The result is null on any other level, or when the UUID names an absent or
     * non-living entity.
     */
    public static LivingEntity resolveLivingTarget(Mob mob, CastContext context) {
        if (mob == null || context == null) {
            return null;
        }
        if (context.type() == CastContextType.SELF) {
            return mob;
        }
        if (!context.hasEntityTarget()) {
            return null;
        }
        if (mob.m_9236_() instanceof ServerLevel level) {
            Entity entity = level.m_8791_(context.targetUuid());
            return entity instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    /**
     * Aim order is: the caster's m_146892_ point for SELF, then the live target's m_146892_ point,
     * then the stored position. A context whose entity can no longer be found but which also holds
     * a position still aims at that position.
     */
    public static Vec3 resolveAimPosition(Mob mob, CastContext context) {
        if (mob == null || context == null) {
            return null;
        }

        if (context.type() == CastContextType.SELF) {
            return mob.m_146892_();
        }

        LivingEntity livingTarget = resolveLivingTarget(mob, context);
        if (livingTarget != null) {
            return livingTarget.m_146892_();
        }

        if (context.hasPositionTarget()) {
            return context.targetPosition();
        }

        return null;
    }

    /**
     * Returns positive infinity rather than null when there is nothing to aim at, so comparisons
     * treat a missing target as out of range. The distance is the square root of the
     * squared-distance call; for example, a target 3 across and 4 up gives sqrt(25) = 5.
     */
    public static double distanceToContext(Mob mob, CastContext context) {
        Vec3 target = resolveAimPosition(mob, context);
        if (mob == null || target == null) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.sqrt(mob.m_20275_(target.f_82479_, target.f_82480_, target.f_82481_));
    }

    /**
     * This overload never requires line of sight.
     */
    public static boolean isContextValid(Mob mob, CastContext context, double maxRange) {
        return isContextValid(mob, context, maxRange, false);
    }

    /**
     * SELF is valid whenever the caster passes its m_6084_ check, whatever the range. Range is
     * clamped to 1..128 and compared squared, so no square root is needed. With maxRange 200 the
     * limit becomes 128: a squared distance of 16384 passes and 16385 fails.
     */
    public static boolean isContextValid(Mob mob, CastContext context, double maxRange, boolean requireLineOfSight) {
        if (mob == null || context == null || !mob.m_6084_()) {
            return false;
        }

        if (context.type() == CastContextType.SELF) {
            return true;
        }

        double clampedRange = Mth.m_14008_(maxRange, 1.0D, 128.0D);
        if (context.hasEntityTarget()) {
            LivingEntity target = resolveLivingTarget(mob, context);
            // The entity must still be found, pass the same m_6084_ check and share the caster's
            // level; otherwise the context is treated as stale.
            if (target == null || !target.m_6084_() || target.m_9236_() != mob.m_9236_()) {
                return false;
            }
            if (mob.m_20280_(target) > clampedRange * clampedRange) {
                return false;
            }
            return !requireLineOfSight || mob.m_142582_(target);
        }

        // Reached only when there is no entity target. A context holding neither target kind falls
        // through to false.
        if (context.hasPositionTarget()) {
            if (mob.m_20238_(context.targetPosition()) > clampedRange * clampedRange) {
                return false;
            }
            return !requireLineOfSight || hasLineOfSight(mob, context);
        }

        return false;
    }

    /**
     * Any resolved entity, including the caster itself for SELF, uses the mob's own m_142582_
     * check. Otherwise a block-collider ray that ignores fluids runs from the mob's m_146892_
     * point to the aim point. Sight holds only when that ray misses everything.
     */
    public static boolean hasLineOfSight(Mob mob, CastContext context) {
        if (mob == null || context == null) {
            return false;
        }
        LivingEntity living = resolveLivingTarget(mob, context);
        if (living != null) {
            return mob.m_142582_(living);
        }

        Vec3 target = resolveAimPosition(mob, context);
        if (target == null) {
            return false;
        }
        var result = mob.m_9236_().m_45547_(new ClipContext(
            mob.m_146892_(),
            target,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            mob
        ));
        return result.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Support is judged by the class of the spell's empty cast data. TargetedTargetAreaCastData
     * counts as both entity- and position-capable. A spell whose empty data is null, or whose
     * lookup throws, supports neither.
     */
    public static boolean supportsEntityTarget(AbstractSpell spell) {
        ICastDataSerializable emptyData = emptyCastData(spell);
        return emptyData instanceof TargetEntityCastData
            || emptyData instanceof TargetedTargetAreaCastData
            || emptyData instanceof MultiTargetEntityCastData
            || emptyData instanceof EntityCastData;
    }

    public static boolean supportsPositionTarget(AbstractSpell spell) {
        ICastDataSerializable emptyData = emptyCastData(spell);
        return emptyData instanceof TargetAreaCastData
            || emptyData instanceof TargetedTargetAreaCastData
            || emptyData instanceof ImpulseCastData;
    }

    /**
     * On success, the context-derived data replaces the stored additional cast data. When nothing
     * can be built, or building throws, the guard only makes sure the stored data is of the
     * spell's expected type.
     */
    public static void applyContextCastData(Mob mob, AbstractSpell spell, CastContext context, MagicData magicData) {
        if (mob == null || spell == null || context == null || magicData == null) {
            return;
        }
        try {
            ICastData castData = buildCastData(mob, spell, context);
            if (castData == null) {
                MagicDataStateGuard.ensureCastDataTypeForSpell(magicData, spell);
                return;
            }
            magicData.setAdditionalCastData(castData);
        } catch (Exception ignored) {
            MagicDataStateGuard.ensureCastDataTypeForSpell(magicData, spell);
        }
    }

    /**
     * Checks run in a fixed order, so the first failure names the reason: missing input, missing
     * magic data, invalid context, then a target kind the spell cannot take. The support flags
     * come from the caller and are not recomputed here.
     */
    public static PreCastEvaluationResult quickCheck(Mob mob,
                                                     AbstractSpell spell,
                                                     boolean supportsEntityTarget,
                                                     boolean supportsPositionTarget,
                                                     CastContext context,
                                                     MagicData magicData) {
        if (mob == null || spell == null || context == null) {
            return PreCastEvaluationResult.fail(CastFailureReason.INVALID_INPUT);
        }

        if (magicData == null) {
            return PreCastEvaluationResult.fail(CastFailureReason.NO_MAGIC_DATA);
        }

        // The configured range is clamped to 1..128 here and again inside isContextValid. Line of
        // sight is not required at this stage.
        double maxRange = Mth.m_14008_(SuperiorSpellcastingConfig.MAX_CAST_RANGE.get(), 1.0D, 128.0D);
        if (!isContextValid(mob, context, maxRange)) {
            return PreCastEvaluationResult.fail(CastFailureReason.INVALID_CAST_CONTEXT);
        }

        // Only ENEMY, ALLY and POSITION are matched against the spell's support flags. SELF and
        // any other type pass without a support check.
        if ((context.type() == CastContextType.ENEMY || context.type() == CastContextType.ALLY)
            && !supportsEntityTarget) {
            return PreCastEvaluationResult.fail(CastFailureReason.INVALID_CAST_CONTEXT);
        }

        if (context.type() == CastContextType.POSITION && !supportsPositionTarget) {
            return PreCastEvaluationResult.fail(CastFailureReason.INVALID_CAST_CONTEXT);
        }

        return PreCastEvaluationResult.ok();
    }

    /**
     * A quickCheck failure is returned unchanged. Only a passing context reaches the trial of the
     * spell's own pre-cast check.
     */
    public static PreCastEvaluationResult fullCheck(Mob mob,
                                                    AbstractSpell spell,
                                                    int castLevel,
                                                    CastContext context,
                                                    MagicData magicData) {
        PreCastEvaluationResult quick = quickCheck(
            mob,
            spell,
            supportsEntityTarget(spell),
            supportsPositionTarget(spell),
            context,
            magicData
        );
        if (!quick.success()) {
            return quick;
        }

        // The capture must happen before applyContextCastData overwrites the data. Resources close
        // in reverse order, so the rotation is restored before the cast data. Both are restored
        // whether the check passes, fails or throws.
        try (MagicDataStateGuard ignored = MagicDataStateGuard.capture(magicData);
             RotationSnapshot ignoredAim = aimAtContext(mob, context)) {
            applyContextCastData(mob, spell, context, magicData);
            // The level is floored at 1, so a level of 0 or below is checked as level 1.
            if (!spell.checkPreCastConditions(mob.m_9236_(), Math.max(1, castLevel), mob, magicData)) {
                return PreCastEvaluationResult.fail(CastFailureReason.PRECHECK_FAILED);
            }
            return PreCastEvaluationResult.ok();
        } catch (Exception exception) {
            return PreCastEvaluationResult.fail(CastFailureReason.EXCEPTION, exception.getMessage());
        }
    }

    /**
     * Alias for full precast viability checks.
     */
    public static CastResult checkPreCastConditions(Mob mob,
                                                    AbstractSpell spell,
                                                    int castLevel,
                                                    CastContext context,
                                                    MagicData magicData) {
        return fullCheck(mob, spell, castLevel, context, magicData).asCastResult();
    }

    /**
     * Alias for selection-time checks.
     */
    public static CastResult checkSelectionViability(Mob mob,
                                                     AbstractSpell spell,
                                                     CastContext context,
                                                     MagicData magicData) {
        return quickCheck(mob, spell, supportsEntityTarget(spell), supportsPositionTarget(spell), context, magicData)
            .asCastResult();
    }

    /**
     * The snapshot records the current rotation before turning the mob, so it must be closed to
     * undo the turn. With no aim point the mob is left as it is.
     */
    public static RotationSnapshot aimAtContext(Mob mob, CastContext context) {
        return new RotationSnapshot(mob, resolveAimPosition(mob, context));
    }

    /**
     * The direction points away from the enemy. When there is no enemy, or both stand on the same
     * spot, it is the reverse of the mob's m_20154_ vector. It is flattened to the horizontal
     * plane and falls back to +Z if still near zero.
     */
    public static Vec3 retreatPosition(Mob mob, LivingEntity enemy, double distance) {
        if (mob == null) {
            return null;
        }

        Vec3 away = null;
        if (enemy != null) {
            away = mob.m_20182_().m_82546_(enemy.m_20182_());
        }
        if (away == null || away.m_82556_() < 0.0001D) {
            away = mob.m_20154_().m_82490_(-1.0D);
        }

        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        if (away.m_82556_() < 0.0001D) {
            away = new Vec3(0.0D, 0.0D, 1.0D);
        }
        away = away.m_82541_();

        // The step shrinks as distance grows and stays within 3..6. Distance 1 gives 5; 2.5 gives
        // 3.5; 3 or more gives 3. A negative distance such as -2 gives 8, which is clamped to 6.
        double retreatDistance = Mth.m_14008_(Math.max(3.0D, 6.0D - distance), 3.0D, 6.0D);
        return mob.m_20182_().m_82549_(away.m_82490_(retreatDistance));
    }

    /**
     * Steps 4 blocks toward the enemy in the horizontal plane. If both share the same X/Z spot,
     * the enemy's own position is returned.
     */
    public static Vec3 advancePosition(Mob mob, LivingEntity enemy) {
        if (mob == null || enemy == null) {
            return null;
        }
        Vec3 toward = enemy.m_20182_().m_82546_(mob.m_20182_());
        toward = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_);
        if (toward.m_82556_() < 0.0001D) {
            return enemy.m_20182_();
        }
        return mob.m_20182_().m_82549_(toward.m_82541_().m_82490_(4.0D));
    }

    /**
     * A null spell and an exception from the spell both yield null, which the callers read as no
     * support.
     */
    private static ICastDataSerializable emptyCastData(AbstractSpell spell) {
        if (spell == null) {
            return null;
        }
        try {
            return spell.getEmptyCastData();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Each branch keeps the spell's empty data when the target it needs is missing, except
     * EntityCastData, which falls back to the caster. TargetedTargetAreaCastData is tested first,
     * so it is filled from the entity target and never from the aim position. Unknown data types
     * are returned empty.
     */
    private static ICastData buildCastData(Mob mob, AbstractSpell spell, CastContext context) {
        ICastDataSerializable emptyData = emptyCastData(spell);
        if (emptyData == null) {
            return null;
        }

        LivingEntity entityTarget = resolveLivingTarget(mob, context);
        Vec3 aimPos = resolveAimPosition(mob, context);

        if (emptyData instanceof TargetedTargetAreaCastData) {
            if (entityTarget == null) {
                return emptyData;
            }
            // No area entity is supplied; only the target entity is set.
            return new TargetedTargetAreaCastData(entityTarget, (TargetedAreaEntity) null);
        }

        if (emptyData instanceof TargetAreaCastData) {
            if (aimPos == null) {
                return emptyData;
            }
            return new TargetAreaCastData(aimPos, (TargetedAreaEntity) null);
        }

        if (emptyData instanceof TargetEntityCastData) {
            if (entityTarget == null) {
                return emptyData;
            }
            return new TargetEntityCastData(entityTarget);
        }

        if (emptyData instanceof MultiTargetEntityCastData) {
            if (entityTarget == null) {
                return emptyData;
            }
            // The array holds only the single resolved target.
            return new MultiTargetEntityCastData(new Entity[]{entityTarget});
        }

        if (emptyData instanceof EntityCastData) {
            if (entityTarget != null) {
                return new EntityCastData(entityTarget);
            }
            // Falls back to the caster when there is no explicit target.
            return new EntityCastData(mob);
        }

        // The impulse is the unit vector from the caster's m_146892_ point to the aim point, with
        // the flag set true. For example, an aim point 3 ahead and 4 above gives 0.6 and 0.8 on
        // those axes. A near-zero vector gives all zeros with the flag false.
        if (emptyData instanceof ImpulseCastData) {
            if (aimPos == null) {
                return emptyData;
            }
            Vec3 impulse = aimPos.m_82546_(mob.m_146892_());
            if (impulse.m_82556_() < 0.0001D) {
                return new ImpulseCastData(0.0F, 0.0F, 0.0F, false);
            }
            Vec3 direction = impulse.m_82541_();
            return new ImpulseCastData((float) direction.f_82479_, (float) direction.f_82480_,
                (float) direction.f_82481_, true);
        }

        return emptyData;
    }

    /**
     * Records four rotation values when created, turns the mob toward the target, and writes the
     * recorded values back on close. A null mob makes both steps do nothing.
     */
    public static final class RotationSnapshot implements AutoCloseable {
        private final Mob mob;
        private final float prevYRot;
        private final float prevXRot;
        private final float prevYHeadRot;
        private final float prevYBodyRot;

        private RotationSnapshot(Mob mob, Vec3 targetPos) {
            this.mob = mob;
            this.prevYRot = mob == null ? 0.0F : mob.m_146908_();
            this.prevXRot = mob == null ? 0.0F : mob.m_146909_();
            this.prevYHeadRot = mob == null ? 0.0F : mob.m_6080_();
            this.prevYBodyRot = mob == null ? 0.0F : mob.f_20883_;

            if (mob == null || targetPos == null) {
                return;
            }

            // Besides the angles set directly below, the m_21563_ controller is also pointed at
            // the target, with both limits set to 30.
            mob.m_21563_().m_24950_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, 30.0F, 30.0F);

            double dx = targetPos.f_82479_ - mob.m_20185_();
            double dz = targetPos.f_82481_ - mob.m_20189_();
            // The vertical difference uses m_20188_, while X and Z use m_20185_ and m_20189_.
            double dy = targetPos.f_82480_ - mob.m_20188_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);

            // The atan2 of dz over dx gives the angle from +X in degrees, and subtracting 90
            // shifts it to the yaw convention. A target straight along +Z (dx 0, dz 1) gives 90 -
            // 90 = 0. Pitch is negated, so a target above gives a negative pitch.
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            float pitch = (float) -(Mth.m_14136_(dy, horizontal) * (180.0D / Math.PI));
            mob.m_146922_(yaw);
            mob.m_146926_(pitch);
            // The same yaw goes to the head and body values, so all facing fields agree during the
            // check.
            mob.m_5616_(yaw);
            mob.f_20883_ = yaw;
        }

        @Override
        public void close() {
            if (mob == null) {
                return;
            }
            // Writes back the recorded values whatever turning happened while the snapshot was
            // open.
            mob.m_146922_(prevYRot);
            mob.m_146926_(prevXRot);
            mob.m_5616_(prevYHeadRot);
            mob.f_20883_ = prevYBodyRot;
        }
    }
}
