/*
 * Runs one mob's spell-casting cycle as a Goal. When the caster is eligible, off cooldown and has
 * a live target within the configured range, a cast is picked through SpellSelectionService using
 * the server's effective value and short-term memory, and its timings are stored in per-cycle
 * fields. The start override prechecks the spell, prepares the caster's MagicData and adds the
 * telegraph effect. Each tick then steps warmup, burst delays and dispatch through CastExecutor,
 * rechecking the context. Every exit goes through finishCastCycle, which records the outcome,
 * restores the captured cast data, clears the fields and sets the next cooldown.
 */
package com.valnera.superiorspellcasting.ai;

import com.valnera.superiorspellcasting.cast.CastAttemptResult;
import com.valnera.superiorspellcasting.cast.CastBackendMode;
import com.valnera.superiorspellcasting.cast.CastContext;
import com.valnera.superiorspellcasting.cast.CastDiagnosticsService;
import com.valnera.superiorspellcasting.cast.CastExecutor;
import com.valnera.superiorspellcasting.cast.CastFailureReason;
import com.valnera.superiorspellcasting.cast.CastResult;
import com.valnera.superiorspellcasting.cast.CastTargetingService;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;
import com.valnera.superiorspellcasting.profile.CasterProfile;
import com.valnera.superiorspellcasting.profile.ProfileRegistry;
import com.valnera.superiorspellcasting.spawn.CasterEligibilityService;
import com.valnera.superiorspellcasting.spell.CandidateSpell;
import com.valnera.superiorspellcasting.spell.SelectedCast;
import com.valnera.superiorspellcasting.spell.SpellCategory;
import com.valnera.superiorspellcasting.spell.SpellSelectionService;
import com.valnera.superiorspellcasting.value.EffectiveValueService;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.ICastData;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Goal-side execution is powered by the executor backend.
 * Goal itself only: select -> warm up -> execute through the backend -> cooldown.
 */
public final class SuperiorUniversalCastGoal extends Goal {
    /**
     * Cast times at or above this many ticks enable the telegraph effect; the same value bounds
     * the remaining duration at which the effect is removed just before dispatch.
     */
    private static final int GLOW_THRESHOLD_TICKS = 5;
    /**
     * Attack spells whose effective cast time is below this may fire in bursts; a 3-tick spell
     * qualifies, while a 5-tick one casts once.
     */
    private static final int RAPID_CAST_THRESHOLD_TICKS = 5;
    /**
     * Ticks placed in burstDelayTicks after each successful burst cast except the last.
     */
    private static final int RAPID_CAST_SPACING_TICKS = 10;

    private final Mob mob;
    private final String profileId;
    private final SpellSelectionService selectionService;
    private final CastExecutor castExecutor;
    /**
     * Shared with selection: it is passed to select and gets a success or failure entry at the end
     * of each cycle, stamped with mob.f_19797_.
     */
    private final SpellcasterShortTermMemory memory;

    /**
     * Null when no cycle is queued; most helpers return early on null, and queuedCandidate or
     * queuedContext would throw if called then.
     */
    private SelectedCast queuedCast;
    private CastBackendMode queuedProfileCastBackendOverride;
    private int queuedEffectiveValue = 0;
    private int queuedEffectiveCastTimeTicks = 0;
    private int castWarmupTicks = 0;
    /**
     * Not reset by the stop override, so the cooldown chosen when a cycle ends survives until
     * m_8036_ counts it down.
     */
    private int castCooldownTicks = 0;
    private int burstCastsRemaining = 0;
    private int burstDelayTicks = 0;
    private boolean queuedPreCastCue = false;
    private boolean queuedBackendHandlesPreCastCue = false;
    private boolean queuedCastPrevalidated = false;
    private boolean queuedMagicDataPrepared = false;
    private boolean telegraphGlowEnabled = false;
    /**
     * True when the effect was already on the mob at queue time; the goal then neither adds nor
     * removes it.
     */
    private boolean telegraphGlowWasPresentAtQueue = false;
    private int telegraphGlowExpectedMaxDurationTicks = 0;
    /**
     * Cast data the MagicData held before the goal first changed it this cycle; the captured flag
     * separates a captured null from nothing captured, since a null is restored by resetting.
     */
    private ICastData queuedPreviousAdditionalCastData;
    private boolean queuedPreviousCastDataCaptured = false;

    public SuperiorUniversalCastGoal(Mob mob, String profileId) {
        this.mob = mob;
        this.profileId = profileId;
        this.selectionService = new SpellSelectionService();
        this.castExecutor = new CastExecutor();
        this.memory = new SpellcasterShortTermMemory();
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    /**
     * Returns true only once a cast is queued. While castCooldownTicks is positive each call
     * lowers it by one and returns false, so the cooldown is counted in calls to this check.
     * Queued fields are derived in order: cast time first, then warmup and burst count from it.
     */
    @Override
    public boolean m_8036_() {
        if (!mob.m_6084_()) {
            return false;
        }
        if (CasterEligibilityService.isBlacklisted(mob)) {
            return false;
        }
        if (castCooldownTicks > 0) {
            castCooldownTicks--;
            return false;
        }

        LivingEntity target = mob.m_5448_();
        if (!isValidCombatTarget(target)) {
            return false;
        }

        CasterProfile profile = ProfileRegistry.findById(profileId);
        if (profile == null || !profile.enabled()) {
            return false;
        }

        MinecraftServer server = mob.m_9236_().m_7654_();
        if (server == null) {
            return false;
        }

        // The same value drives selection, burst size and, at cycle end, cooldown scaling, which
        // is why it is kept in queuedEffectiveValue.
        int effectiveValue = EffectiveValueService.getEffectiveValue(server);
        Optional<SelectedCast> selected = selectionService.select(mob, target, profile, effectiveValue, mob.m_217043_(), memory);
        if (selected.isEmpty()) {
            return false;
        }

        this.queuedCast = selected.get();
        this.queuedProfileCastBackendOverride = profile.castBackendOverride();
        this.queuedEffectiveValue = effectiveValue;
        this.queuedEffectiveCastTimeTicks = determineEffectiveCastTimeTicks(queuedCandidate());
        this.castWarmupTicks = determineCastWarmup(queuedEffectiveCastTimeTicks);
        this.burstCastsRemaining = determineBurstCount(queuedCandidate(), queuedEffectiveValue, queuedEffectiveCastTimeTicks);
        this.burstDelayTicks = 0;
        this.queuedPreCastCue = false;
        // Asked once at queue time with the profile override; when true the goal skips its own
        // pre-cast cue.
        this.queuedBackendHandlesPreCastCue = castExecutor.backendHandlesPreCastCue(mob, queuedCandidate().spell(), queuedCandidate().level(), queuedContext(), queuedProfileCastBackendOverride);
        this.queuedCastPrevalidated = false;
        this.queuedMagicDataPrepared = false;
        this.queuedPreviousAdditionalCastData = null;
        this.queuedPreviousCastDataCaptured = false;
        // A 12-tick cast enables the effect; a 3-tick cast does not.
        this.telegraphGlowEnabled = queuedEffectiveCastTimeTicks >= GLOW_THRESHOLD_TICKS;
        // Recorded before the start override adds anything, so a pre-existing effect is kept and
        // never removed by this goal.
        this.telegraphGlowWasPresentAtQueue = mob.m_21023_(MobEffects.f_19619_);
        this.telegraphGlowExpectedMaxDurationTicks = 0;
        return true;
    }

    /**
     * Keeps the cycle alive while any phase counter is positive; finishCastCycle nulls queuedCast,
     * which ends it regardless of counters.
     */
    @Override
    public boolean m_8045_() {
        return !CasterEligibilityService.isBlacklisted(mob)
                && queuedCast != null
                && (castWarmupTicks > 0 || burstDelayTicks > 0 || burstCastsRemaining > 0);
    }

    /**
     * The precheck comes first: on failure the abort path clears queuedCast and turns the effect
     * flag off, so the three calls after it return without acting and the continuation check
     * fails.
     */
    @Override
    public void m_8056_() {
        if (!validateQueuedCastBeforeWarmup()) {
            return;
        }
        prepareMagicDataForQueuedSpellIfNeeded();
        applyTelegraphGlowOnStartIfNeeded();
        queuePreCastCueIfNeeded();
    }

    /**
     * Each tick does exactly one of: a warmup step, a burst-delay step, finishing when no casts
     * remain, or one dispatch. With a warmup of 10 and a burst of 2, ticks 1 to 10 warm up, tick
     * 11 casts, ticks 12 to 21 wait, and tick 22 casts and finishes.
     */
    @Override
    public void m_8037_() {
        if (CasterEligibilityService.isBlacklisted(mob)) {
            abortCastCycle();
            return;
        }
        if (queuedCast == null) {
            return;
        }

        CastContext context = queuedContext();
        // Falls back to the combat target and then the mob itself, so shouldAbortCasting gets a
        // non-null target while a cast is queued.
        LivingEntity abortTarget = resolveAbortTarget();

        if (castWarmupTicks > 0) {
            if (!isQueuedContextStillValid()) {
                abortCastCycleForContextFailure(CastFailureReason.STALE_CAST_CONTEXT, "Queued cast context became invalid during warmup");
                return;
            }
            if (shouldAbortCasting(abortTarget)) {
                abortCastCycle();
                return;
            }
            lookAtQueuedContextIfPossible();
            prepareMagicDataForQueuedSpellIfNeeded();
            // The spell's per-tick server hook runs during warmup only; burst delays skip it.
            queueServerCastTickIfPossible();
            castWarmupTicks--;
            return;
        }

        if (burstDelayTicks > 0) {
            if (!isQueuedContextStillValid()) {
                abortCastCycleForContextFailure(CastFailureReason.STALE_CAST_CONTEXT, "Queued cast context became invalid during burst delay");
                return;
            }
            if (shouldAbortCasting(abortTarget)) {
                abortCastCycle();
                return;
            }
            lookAtQueuedContextIfPossible();
            burstDelayTicks--;
            return;
        }

        if (burstCastsRemaining <= 0) {
            finishCastCycle();
            return;
        }

        if (!isQueuedContextStillValid()) {
            abortCastCycleForContextFailure(CastFailureReason.STALE_CAST_CONTEXT, "Queued cast context became invalid before dispatch");
            return;
        }

        prepareMagicDataForQueuedSpellIfNeeded();
        // Turns telegraphGlowEnabled off, so only the first cast of a burst does this.
        clearTelegraphGlowBeforeCastIfNeeded();
        // queuedCastPrevalidated tells the executor that the start-time precheck already passed.
        CastAttemptResult attemptResult = castExecutor.cast(mob, context, queuedCandidate().spell(), queuedCandidate().level(), queuedProfileCastBackendOverride, queuedCastPrevalidated);
        // Every attempt, successful or not, is recorded before branching.
        CastDiagnosticsService.recordAttempt(attemptResult);
        if (!attemptResult.success()) {
            abortCastCycleForCastFailure(attemptResult);
            return;
        }

        burstCastsRemaining--;
        if (burstCastsRemaining > 0) {
            burstDelayTicks = RAPID_CAST_SPACING_TICKS;
            return;
        }
        finishCastCycle();
    }

    /**
     * Cleanup for any stop, including one the goal did not start itself: the effect is cleared
     * only if a cycle is still queued, and cast data is restored only if it was captured, so after
     * finishCastCycle both steps do nothing. castCooldownTicks is left as it is.
     */
    @Override
    public void m_8041_() {
        clearTelegraphGlowOnAbortIfNeeded();
        restoreQueuedMagicData();
        queuedCast = null;
        queuedProfileCastBackendOverride = null;
        queuedEffectiveValue = 0;
        queuedEffectiveCastTimeTicks = 0;
        castWarmupTicks = 0;
        burstCastsRemaining = 0;
        burstDelayTicks = 0;
        queuedPreCastCue = false;
        queuedBackendHandlesPreCastCue = false;
        queuedCastPrevalidated = false;
        telegraphGlowEnabled = false;
        telegraphGlowWasPresentAtQueue = false;
        telegraphGlowExpectedMaxDurationTicks = 0;
        queuedMagicDataPrepared = false;
        queuedPreviousAdditionalCastData = null;
        queuedPreviousCastDataCaptured = false;
    }

    /**
     * Compares mob.m_20280_(target) with the square of MAX_CAST_RANGE; a range of 16 accepts
     * values up to 256.
     */
    private boolean isValidCombatTarget(LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return false;
        }
        double maxRange = SuperiorSpellcastingConfig.MAX_CAST_RANGE.get();
        return mob.m_20280_(target) <= maxRange * maxRange;
    }

    /**
     * Reads the range on every call, so a config change applies at the next check.
     */
    private boolean isQueuedContextStillValid() {
        if (queuedCast == null) {
            return false;
        }
        double maxRange = SuperiorSpellcastingConfig.MAX_CAST_RANGE.get();
        return CastTargetingService.isContextValid(mob, queuedContext(), maxRange);
    }

    private LivingEntity resolveAbortTarget() {
        if (queuedCast == null) {
            return mob.m_5448_();
        }
        LivingEntity contextTarget = CastTargetingService.resolveLivingTarget(mob, queuedContext());
        if (contextTarget != null) {
            return contextTarget;
        }
        LivingEntity combatTarget = mob.m_5448_();
        return combatTarget != null ? combatTarget : mob;
    }

    private void lookAtQueuedContextIfPossible() {
        if (queuedCast == null) {
            return;
        }
        Vec3 aimPosition = CastTargetingService.resolveAimPosition(mob, queuedContext());
        if (aimPosition != null) {
            mob.m_21563_().m_24950_(aimPosition.f_82479_, aimPosition.f_82480_, aimPosition.f_82481_, 30.0F, 30.0F);
        }
    }

    /**
     * Falls back to 20 ticks when there is no candidate or the spell throws; a negative result
     * becomes 0, which leaves no warmup.
     */
    private int determineEffectiveCastTimeTicks(CandidateSpell candidate) {
        if (candidate == null) {
            return 20;
        }
        try {
            return Math.max(0, candidate.spell().getEffectiveCastTime(candidate.level(), mob));
        } catch (Exception ignored) {
            return 20;
        }
    }

    private int determineCastWarmup(int rawCastTimeTicks) {
        return Mth.m_14045_(Math.max(0, rawCastTimeTicks), 0, 400);
    }

    /**
     * Only ATTACK spells faster than RAPID_CAST_THRESHOLD_TICKS use the configured burst size; a
     * configured value of 1 or less, including 0 or negative, gives a single cast.
     */
    private int determineBurstCount(CandidateSpell candidate, int effectiveValue, int effectiveCastTimeTicks) {
        if (candidate == null || candidate.category() != SpellCategory.ATTACK) {
            return 1;
        }
        if (effectiveCastTimeTicks >= RAPID_CAST_THRESHOLD_TICKS) {
            return 1;
        }

        int configured = SuperiorSpellcastingConfig.rapidCastBurstCountForValue(effectiveValue);
        return configured <= 1 ? 1 : configured;
    }

    /**
     * Fires the spell's server pre-cast hook at most once per cycle, unless the backend reported
     * it handles the cue. Cast data is prepared and the context applied first, and the hook runs
     * while aimed at the context; the aim snapshot is closed when the hook returns or throws. Any
     * exception leaves queuedPreCastCue false.
     */
    private void queuePreCastCueIfNeeded() {
        if (queuedCast == null || queuedPreCastCue || queuedBackendHandlesPreCastCue) {
            return;
        }
        try {
            prepareMagicDataForQueuedSpellIfNeeded();
            MagicData magicData = CastTargetingService.resolveMagicData(mob);
            if (magicData == null) {
                return;
            }
            CastTargetingService.applyContextCastData(mob, queuedCandidate().spell(), queuedContext(), magicData);
            try (CastTargetingService.RotationSnapshot ignored = CastTargetingService.aimAtContext(mob, queuedContext())) {
                queuedCandidate().spell().onServerPreCast(mob.m_9236_(), queuedCandidate().level(), mob, magicData);
            }
            queuedPreCastCue = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds the effect for the warmup plus 2 ticks, passed to Mth.m_14045_ with 2 and 400, and
     * records that length for the abort path; 30 warmup ticks give an argument of 32.
     */
    private void applyTelegraphGlowOnStartIfNeeded() {
        if (!telegraphGlowEnabled) {
            return;
        }
        if (telegraphGlowWasPresentAtQueue) {
            return;
        }
        try {
            int duration = Mth.m_14045_(castWarmupTicks + 2, 2, 400);
            telegraphGlowExpectedMaxDurationTicks = duration;
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, duration, 0, false, false, false));
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs before the first dispatch and turns the flag off for the rest of the cycle. The effect
     * is removed only when its m_19557_ value is at most GLOW_THRESHOLD_TICKS; a larger value
     * leaves it in place.
     */
    private void clearTelegraphGlowBeforeCastIfNeeded() {
        if (!telegraphGlowEnabled) {
            return;
        }
        telegraphGlowEnabled = false;
        if (telegraphGlowWasPresentAtQueue) {
            return;
        }
        try {
            MobEffectInstance inst = mob.m_21124_(MobEffects.f_19619_);
            if (inst != null && inst.m_19557_() <= GLOW_THRESHOLD_TICKS) {
                mob.m_21195_(MobEffects.f_19619_);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the recorded length, or the cast time plus 2 when none was recorded, with 5 ticks of
     * slack: a recorded 32 removes the effect when its m_19557_ value is 37 or less. It needs
     * queuedCast set, which is why every abort path calls it before finishCastCycle.
     */
    private void clearTelegraphGlowOnAbortIfNeeded() {
        if (queuedCast == null || telegraphGlowWasPresentAtQueue) {
            return;
        }
        try {
            MobEffectInstance inst = mob.m_21124_(MobEffects.f_19619_);
            if (inst == null) {
                return;
            }
            int maxExpected = telegraphGlowExpectedMaxDurationTicks > 0
                    ? telegraphGlowExpectedMaxDurationTicks
                    : queuedEffectiveCastTimeTicks + 2;
            if (inst.m_19557_() <= maxExpected + 5) {
                mob.m_21195_(MobEffects.f_19619_);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * No target means abort; a spell that throws from its stop check does not abort.
     */
    private boolean shouldAbortCasting(LivingEntity target) {
        if (queuedCast == null || target == null) {
            return true;
        }
        try {
            return queuedCandidate().spell().shouldAIStopCasting(queuedCandidate().level(), mob, target);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * rememberQueuedFailure and the effect cleanup need queuedCast, so they run before
     * finishCastCycle; the cooldown is set last to replace the random one finishCastCycle picks,
     * with a floor of 1 tick.
     */
    private void abortCastCycle() {
        rememberQueuedFailure();
        clearTelegraphGlowOnAbortIfNeeded();
        finishCastCycle(false);
        castCooldownTicks = Math.max(1, SuperiorSpellcastingConfig.MIN_CAST_COOLDOWN_TICKS.get());
    }

    /**
     * The diagnostic is recorded before finishCastCycle because requestedMode reads the profile
     * override that finishCastCycle clears; the one reason fills both the primary and the final
     * slot.
     */
    private void abortCastCycleForContextFailure(CastFailureReason reason, String detail) {
        rememberQueuedFailure();
        clearTelegraphGlowOnAbortIfNeeded();
        CastDiagnosticsService.recordAttempt(CastAttemptResult.failure(requestedMode(), requestedMode(), false, reason, reason, detail));
        finishCastCycle(false);
        castCooldownTicks = Math.max(1, SuperiorSpellcastingConfig.MIN_CAST_COOLDOWN_TICKS.get());
    }

    /**
     * The precheck's own reason stays primary while QUEUED_PRECHECK_FAILED is final; a null result
     * falls back to PRECHECK_FAILED and the plain detail text.
     */
    private void abortCastCycleForQueuedPrecheckFailure(CastResult precheckResult) {
        rememberQueuedFailure();
        clearTelegraphGlowOnAbortIfNeeded();
        CastFailureReason primaryFailureReason = precheckResult == null
                ? CastFailureReason.PRECHECK_FAILED
                : precheckResult.reason();
        String detail = precheckResult == null || precheckResult.detail().isBlank()
                ? "Queued spell precheck failed before warmup"
                : "Queued spell precheck failed before warmup: " + precheckResult.detail();
        CastDiagnosticsService.recordAttempt(CastAttemptResult.failure(
                requestedMode(),
                requestedMode(),
                false,
                primaryFailureReason,
                CastFailureReason.QUEUED_PRECHECK_FAILED,
                detail
        ));
        finishCastCycle(false);
        castCooldownTicks = Math.max(1, SuperiorSpellcastingConfig.MIN_CAST_COOLDOWN_TICKS.get());
    }

    /**
     * Unlike the other aborts, the cooldown here depends on the final failure reason.
     */
    private void abortCastCycleForCastFailure(CastAttemptResult attemptResult) {
        rememberQueuedFailure();
        clearTelegraphGlowOnAbortIfNeeded();
        int failureCooldownTicks = determineFailureCooldownTicks(attemptResult);
        finishCastCycle(false);
        castCooldownTicks = failureCooldownTicks;
    }

    /**
     * Context and precheck failures get the minimum cooldown; backend, data, dispatch, exception
     * and the remaining reasons get at least 40 ticks. With MIN_CAST_COOLDOWN_TICKS at 20 that is
     * 20 against 40; at 60 both are 60. The switch has no default, so any new CastFailureReason
     * constant must be listed here.
     */
    private int determineFailureCooldownTicks(CastAttemptResult attemptResult) {
        int minCooldown = Math.max(1, SuperiorSpellcastingConfig.MIN_CAST_COOLDOWN_TICKS.get());
        int severeCooldown = Math.max(minCooldown, 40);
        if (attemptResult == null) {
            return severeCooldown;
        }
        return switch (attemptResult.finalFailureReason()) {
            case QUEUED_PRECHECK_FAILED, PRECHECK_FAILED, INVALID_CAST_CONTEXT, STALE_CAST_CONTEXT, NO_LINE_OF_SIGHT -> minCooldown;
            case BACKEND_UNAVAILABLE, NO_MAGIC_DATA, DISPATCH_FAILED, EXCEPTION -> severeCooldown;
            case NONE, INVALID_INPUT, NO_SERVER -> severeCooldown;
        };
    }

    /**
     * Runs the precheck once per cycle, passing the resolved MagicData even when it is null. On
     * failure the cycle is already aborted here, so callers must stop when false comes back.
     */
    private boolean validateQueuedCastBeforeWarmup() {
        if (queuedCast == null) {
            return false;
        }
        if (queuedCastPrevalidated) {
            return true;
        }

        MagicData magicData = CastTargetingService.resolveMagicData(mob);
        CastResult precheck = CastTargetingService.checkPreCastConditions(mob, queuedCandidate().spell(), queuedCandidate().level(), queuedContext(), magicData);
        if (!precheck.success()) {
            abortCastCycleForQueuedPrecheckFailure(precheck);
            return false;
        }

        queuedCastPrevalidated = true;
        return true;
    }

    private void queueServerCastTickIfPossible() {
        if (queuedCast == null) {
            return;
        }
        try {
            MagicData magicData = CastTargetingService.resolveMagicData(mob);
            if (magicData == null) {
                return;
            }
            CastTargetingService.applyContextCastData(mob, queuedCandidate().spell(), queuedContext(), magicData);
            try (CastTargetingService.RotationSnapshot ignored = CastTargetingService.aimAtContext(mob, queuedContext())) {
                queuedCandidate().spell().onServerCastTick(mob.m_9236_(), queuedCandidate().level(), mob, magicData);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Captures the caster's additional cast data only on the first call of a cycle that finds
     * MagicData, so later calls during warmup and dispatch keep that original for restore while
     * re-applying the context data each time.
     */
    private void prepareMagicDataForQueuedSpellIfNeeded() {
        if (queuedCast == null) {
            return;
        }
        try {
            MagicData magicData = CastTargetingService.resolveMagicData(mob);
            if (magicData == null) {
                return;
            }
            if (!queuedPreviousCastDataCaptured) {
                queuedPreviousAdditionalCastData = magicData.getAdditionalCastData();
                queuedPreviousCastDataCaptured = true;
            }
            CastTargetingService.applyContextCastData(mob, queuedCandidate().spell(), queuedContext(), magicData);
            queuedMagicDataPrepared = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * A captured null is restored by resetting the additional cast data instead of setting it.
     */
    private void restoreQueuedMagicData() {
        if (!queuedPreviousCastDataCaptured) {
            return;
        }
        try {
            MagicData magicData = CastTargetingService.resolveMagicData(mob);
            if (magicData == null) {
                return;
            }
            if (queuedPreviousAdditionalCastData == null) {
                magicData.resetAdditionalCastData();
            } else {
                magicData.setAdditionalCastData(queuedPreviousAdditionalCastData);
            }
        } catch (Exception ignored) {
        }
    }

    private void finishCastCycle() {
        finishCastCycle(true);
    }

    /**
     * Success goes to memory only when markCategoryAsCast is true; abort paths record their
     * failure earlier. The next cooldown is computed before queuedEffectiveValue is zeroed, since
     * the scaling reads it.
     */
    private void finishCastCycle(boolean markCategoryAsCast) {
        if (queuedCast == null) {
            return;
        }
        if (markCategoryAsCast) {
            memory.recordSuccess(queuedCandidate().id(), queuedCandidate().category(), mob.f_19797_);
        }
        restoreQueuedMagicData();
        queuedCast = null;
        queuedProfileCastBackendOverride = null;
        castWarmupTicks = 0;
        burstCastsRemaining = 0;
        burstDelayTicks = 0;
        queuedPreCastCue = false;
        queuedBackendHandlesPreCastCue = false;
        queuedCastPrevalidated = false;
        queuedEffectiveCastTimeTicks = 0;
        telegraphGlowEnabled = false;
        telegraphGlowWasPresentAtQueue = false;
        telegraphGlowExpectedMaxDurationTicks = 0;
        queuedMagicDataPrepared = false;
        queuedPreviousAdditionalCastData = null;
        queuedPreviousCastDataCaptured = false;
        castCooldownTicks = randomCooldown(queuedEffectiveValue);
        queuedEffectiveValue = 0;
    }

    /**
     * Takes a base between the configured minimum and maximum, swapped if reversed, by adding
     * mob.m_217043_().m_188503_(max - min + 1) to the minimum, then scales it by effective value
     * and divides by frequency. Base 60, reduction 0.05, value 4, floor 0.5, frequency 2: 1 - 0.2
     * = 0.8, and 60 × 0.8 / 2 = 24. A zero base returns 0; a positive base yields at least 1.
     */
    private int randomCooldown(int effectiveValue) {
        int min = Math.max(0, SuperiorSpellcastingConfig.MIN_CAST_COOLDOWN_TICKS.get());
        int max = Math.max(0, SuperiorSpellcastingConfig.MAX_CAST_COOLDOWN_TICKS.get());
        if (max < min) {
            int tmp = max;
            max = min;
            min = tmp;
        }

        int baseCooldown;
        if (max == min) {
            baseCooldown = max;
        } else {
            baseCooldown = min + mob.m_217043_().m_188503_((max - min) + 1);
        }
        if (baseCooldown <= 0) {
            return 0;
        }

        int normalizedValue = Mth.m_14045_(effectiveValue, 0, 10);
        double perValueReduction = Mth.m_14008_(SuperiorSpellcastingConfig.CAST_COOLDOWN_REDUCTION_PER_VALUE.get(), 0.0D, 1.0D);
        double minMultiplier = Mth.m_14008_(SuperiorSpellcastingConfig.CAST_COOLDOWN_MIN_MULTIPLIER.get(), 0.01D, 1.0D);
        double scaledMultiplier = Math.max(minMultiplier, 1.0D - (perValueReduction * normalizedValue));
        double frequencyMultiplier = Mth.m_14008_(SuperiorSpellcastingConfig.CAST_FREQUENCY_MULTIPLIER.get(), 0.1D, 10.0D);
        int scaledCooldown = (int) Math.round(baseCooldown * scaledMultiplier / frequencyMultiplier);
        return Math.max(1, scaledCooldown);
    }

    private CandidateSpell queuedCandidate() {
        return queuedSelection().candidate();
    }

    private CastContext queuedContext() {
        return queuedSelection().context();
    }

    private SelectedCast queuedSelection() {
        return queuedCast;
    }

    /**
     * The profile override wins over the configured global mode; only the abort diagnostics use
     * this.
     */
    private CastBackendMode requestedMode() {
        return queuedProfileCastBackendOverride != null
                ? queuedProfileCastBackendOverride
                : SuperiorSpellcastingConfig.castBackendMode();
    }

    /**
     * Records the failed candidate and context at the current tick; later selections see it
     * through the shared memory.
     */
    private void rememberQueuedFailure() {
        if (queuedCast == null) {
            return;
        }
        this.memory.recordFailure(queuedCandidate().id(), queuedContext(), mob.f_19797_);
    }
}
