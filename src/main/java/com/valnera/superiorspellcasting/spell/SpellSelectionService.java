/*
 * Chooses one spell and cast context for a mob fighting a combat target, using a weighted random
 * roll. select scales each profile category weight by low-health multipliers and the short-term
 * memory. It expands each category's spell pool into target contexts through candidateContexts and
 * drops contexts that are locked out or fail the quick check. It then multiplies in a per-context
 * suitability score, the quick-spell multiplier and a memory adjustment. Only the rolled candidate
 * gets the costly full check. A failed one is written to memory and removed, and the roll repeats.
 * The class keeps no state of its own; diagnostics counters and the memory object receive every
 * outcome.
 */
package com.valnera.superiorspellcasting.spell;

import com.valnera.superiorspellcasting.ai.SpellcasterShortTermMemory;
import com.valnera.superiorspellcasting.cast.CastContext;
import com.valnera.superiorspellcasting.cast.CastContextType;
import com.valnera.superiorspellcasting.cast.CastTargetingService;
import com.valnera.superiorspellcasting.cast.PreCastEvaluationResult;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;
import com.valnera.superiorspellcasting.profile.CasterProfile;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Picks a spell based on the mob's profile weights and then biases within the category
 * using context suitability (distance, LOS, entity vs position targeting, etc.).
 *
 * Contextual biasing only affects which valid spell gets picked; the quick and full
 * pre-checks still decide whether a candidate can be cast.
 */
public final class SpellSelectionService {

    /**
     * Returns empty when mob, combatTarget or profile is null, when no candidate ends with a
     * positive weight, or when every rolled candidate fails the full check. The final weight is
     * built as category weight times suitability, then the quick multiplier, then the memory
     * adjustment. For example, base 10 under a 1.5 low-health multiplier gives 15, and an enemy
     * context with suitability 19 gives 285 before the later steps.
     */
    public Optional<SelectedCast> select(Mob mob,
                                         LivingEntity combatTarget,
                                         CasterProfile profile,
                                         int effectiveValue,
                                         RandomSource random,
                                         SpellcasterShortTermMemory memory) {
        // The null guard runs before recordSelectionAttempt, so rejected calls are not counted as
        // attempts.
        if (mob == null || combatTarget == null || profile == null) return Optional.empty();
        SelectorDiagnosticsService.recordSelectionAttempt();

        final double healthFrac = healthFraction(mob);
        // The threshold is clamped to 0..1, and lowHealth is true when the fraction is at or below
        // it.
        final boolean lowHealth = healthFrac <= Mth.m_14008_(SuperiorSpellcastingConfig.LOW_HEALTH_THRESHOLD.get(), 0.0, 1.0);
        final double distance = mob.m_20270_(combatTarget);
        // This clamped range (1..128) is used for the ally search box, the movement advance
        // threshold and the attack long-range penalty.
        final double maxRange = Mth.m_14008_(SuperiorSpellcastingConfig.MAX_CAST_RANGE.get(), 1.0, 128.0);

        final MagicData casterMagicData = CastTargetingService.resolveMagicData(mob);

        // Found once per call and shared by every spell and context, so all ally contexts in one
        // roll point at the same entity; may be null.
        final LivingEntity preferredAlly = findPreferredAlly(mob, combatTarget, maxRange);

        final int currentTick = mob.f_19797_;

        int totalWeight = 0;
        final List<WeightedCandidate> candidates = new ArrayList<>();

        for (SpellCategory category : SpellCategory.values()) {
            // Negative profile weights count as zero, so that category is skipped before any pool
            // is built.
            int base = Math.max(0, profile.weight(category));
            if (base <= 0) continue;

            int weighted = base;
            if (lowHealth) {
                weighted = scaleWeightForLowHealth(category, weighted);
            }
            if (memory != null) {
                weighted = memory.adjustCategoryWeight(category, weighted, currentTick);
            }
            // A low-health multiplier or memory adjustment can bring the weight to zero, which
            // skips the category's pool entirely.
            if (weighted <= 0) continue;

            List<CandidateSpell> pool = SpellPoolService.buildCandidatePool(
                    mob,
                    profile,
                    category,
                    effectiveValue
            );

            if (pool.isEmpty()) continue;

            for (CandidateSpell spell : pool) {
                if (spell == null) continue;

                // Each context becomes its own candidate, so one spell can appear several times in
                // the roll with different targets and weights.
                List<CastContext> contexts = candidateContexts(
                        mob,
                        combatTarget,
                        preferredAlly,
                        spell,
                        distance,
                        lowHealth,
                        maxRange
                );

                for (CastContext context : contexts) {
                    // The lockout check runs before the quick check, so a context that failed
                    // recently costs no targeting work.
                    if (memory != null && memory.isFailedContextLockedOut(spell.id(), context, currentTick)) {
                        SelectorDiagnosticsService.recordReject(SelectorRejectReason.MEMORY_LOCKOUT);
                        continue;
                    }

                    PreCastEvaluationResult quickResult = CastTargetingService.quickCheck(
                            mob,
                            spell.spell(),
                            spell.supportsEntityTarget(),
                            spell.supportsPositionTarget(),
                            context,
                            casterMagicData
                    );
                    if (!quickResult.success()) {
                        SelectorDiagnosticsService.recordReject(SelectorRejectReason.QUICK_CHECK_FAILED);
                        continue;
                    }

                    int suitability = candidateSuitabilityWeight(
                            mob,
                            combatTarget,
                            preferredAlly,
                            spell,
                            context,
                            distance,
                            maxRange,
                            healthFrac,
                            lowHealth
                    );
                    // Suitability is zero only when supportSuitability rejects an ally context
                    // that has no resolved ally.
                    if (suitability <= 0) continue;

                    // Multiplying in long avoids int overflow; the product is capped at
                    // Integer.MAX_VALUE on the next line.
                    long combined = (long) weighted * suitability;
                    if (combined <= 0L) continue;

                    int finalWeight = (int) Math.min(Integer.MAX_VALUE, combined);
                    finalWeight = applyQuickSpellMultiplier(spell, finalWeight);
                    if (memory != null) {
                        finalWeight = memory.adjustSpellWeight(spell.id(), finalWeight, currentTick);
                    }
                    if (finalWeight <= 0) continue;

                    candidates.add(new WeightedCandidate(new SelectedCast(spell, context), finalWeight));
                    // safeAdd saturates at Integer.MAX_VALUE instead of wrapping negative.
                    totalWeight = safeAdd(totalWeight, finalWeight);
                }
            }
        }

        if (totalWeight <= 0 || candidates.isEmpty()) {
            SelectorDiagnosticsService.recordReject(SelectorRejectReason.NO_CANDIDATES);
            return Optional.empty();
        }

        // The full pre-check only runs on the rolled candidate; a failed one is dropped and the roll repeats.
        List<WeightedCandidate> remaining = new ArrayList<>(candidates);
        // Kept in step with the remaining list so each roll spans only candidates not yet
        // rejected.
        int remainingTotalWeight = totalWeight;

        while (remainingTotalWeight > 0 && !remaining.isEmpty()) {
            // The roll lies in 0..total-1, and weights are subtracted in list order until the roll
            // goes negative. With weights 5, 3 and 2 and a roll of 6, the walk gives 6-5=1 and
            // then 1-3=-2, so the second candidate wins.
            int roll = random.m_188503_(remainingTotalWeight);
            int index = 0;
            for (; index < remaining.size(); index++) {
                WeightedCandidate weightedCandidate = remaining.get(index);
                roll -= weightedCandidate.weight;
                if (roll < 0) break;
            }

            // If the walk ends without a break, index equals the list size, so the last candidate
            // is taken instead.
            WeightedCandidate chosen = remaining.get(Math.min(index, remaining.size() - 1));

            SelectedCast selected = chosen.selection;
            PreCastEvaluationResult fullCheck = CastTargetingService.fullCheck(
                    mob,
                    selected.candidate().spell(),
                    selected.candidate().level(),
                    selected.context(),
                    casterMagicData
            );
            if (fullCheck.success()) {
                SelectorDiagnosticsService.recordSelectionSuccess();
                return Optional.of(selected);
            }

            if (memory != null) {
                // Recording the failure lets isFailedContextLockedOut skip this spell and context
                // pair on later calls.
                memory.recordFailure(selected.candidate().id(), selected.context(), currentTick);
            }
            SelectorDiagnosticsService.recordReject(SelectorRejectReason.FULL_PRECHECK_FAILED);

            // The chosen weight is removed from the total, floored at zero, before the candidate
            // itself is removed at the same index.
            remainingTotalWeight = Math.max(0, remainingTotalWeight - chosen.weight);
            remaining.remove(Math.min(index, remaining.size() - 1));
        }

        // Reached when every rolled candidate failed the full check.
        SelectorDiagnosticsService.recordReject(SelectorRejectReason.NO_CANDIDATES);
        return Optional.empty();
    }

    /**
     * The LinkedHashSet keeps insertion order, which fixes the order the roll walks, and drops
     * contexts that CastContext considers equal. The list returned is unmodifiable.
     */
    private static List<CastContext> candidateContexts(Mob mob,
                                                       LivingEntity combatTarget,
                                                       LivingEntity preferredAlly,
                                                       CandidateSpell spell,
                                                       double distanceToCombatTarget,
                                                       boolean lowHealth,
                                                       double maxRange) {
        LinkedHashSet<CastContext> out = new LinkedHashSet<>();

        boolean canEntity = spell.supportsEntityTarget();
        boolean canPosition = spell.supportsPositionTarget();

        switch (spell.category()) {
            // An attack spell can target the enemy, the Vec3 position returned by
            // combatTarget.m_20182_(), or both.
            case ATTACK -> {
                if (canEntity) out.add(CastContext.enemy(combatTarget));
                if (canPosition) out.add(CastContext.position(combatTarget.m_20182_()));
            }
            // Defense always offers a self context. It adds the preferred ally only for
            // entity-targeting spells and a retreat point only when retreatPosition returns one.
            case DEFENSE -> {
                out.add(CastContext.self());
                if (canEntity && preferredAlly != null) out.add(CastContext.ally(preferredAlly));
                if (canPosition) {
                    Vec3 retreat = CastTargetingService.retreatPosition(mob, combatTarget, distanceToCombatTarget);
                    if (retreat != null) out.add(CastContext.position(retreat));
                }
            }
            case MOVEMENT -> {
                if (canPosition) {
                    Vec3 move;
                    // Beyond 75% of maxRange the mob advances; otherwise it retreats. With
                    // maxRange 32 the threshold is 24, so a target 30 away gives an advance point
                    // and one 10 away gives a retreat point.
                    if (distanceToCombatTarget > maxRange * 0.75) {
                        move = CastTargetingService.advancePosition(mob, combatTarget);
                    } else {
                        move = CastTargetingService.retreatPosition(mob, combatTarget, distanceToCombatTarget);
                    }
                    if (move != null) out.add(CastContext.position(move));
                }
                if (canEntity) out.add(CastContext.enemy(combatTarget));
                out.add(CastContext.self());
            }
            case SUPPORT -> {
                out.add(CastContext.self());
                if (canEntity && preferredAlly != null) out.add(CastContext.ally(preferredAlly));
                if (canPosition) {
                    // The position context is placed on the preferred ally, or on the mob itself
                    // when there is no ally.
                    Vec3 position = preferredAlly != null ? preferredAlly.m_20182_() : mob.m_20182_();
                    out.add(CastContext.position(position));
                }
            }
        }

        // Only the ATTACK branch can leave the set empty, when the spell supports neither entity
        // nor position targets. The fallback is self when at low health and otherwise the enemy.
        if (out.isEmpty()) {
            out.add(lowHealth ? CastContext.self() : CastContext.enemy(combatTarget));
        }

        return List.copyOf(out);
    }

    /**
     * The configured multiplier is clamped to 0..20 and the result is rounded and capped at
     * 1,000,000. A multiplier of 0 yields 0, which makes select skip the category. For example,
     * base 10 with multiplier 2.5 gives 25.
     */
    private static int scaleWeightForLowHealth(SpellCategory category, int baseWeight) {
        double multiplier = switch (category) {
            case ATTACK -> SuperiorSpellcastingConfig.LOW_HEALTH_ATTACK_WEIGHT_MULTIPLIER.get();
            case DEFENSE -> SuperiorSpellcastingConfig.LOW_HEALTH_DEFENSE_WEIGHT_MULTIPLIER.get();
            case MOVEMENT -> SuperiorSpellcastingConfig.LOW_HEALTH_MOVEMENT_WEIGHT_MULTIPLIER.get();
            case SUPPORT -> SuperiorSpellcastingConfig.LOW_HEALTH_SUPPORT_WEIGHT_MULTIPLIER.get();
        };
        double clamped = Mth.m_14008_(multiplier, 0.0, 20.0);

        long value = Math.round(baseWeight * clamped);
        if (value <= 0L) return 0;
        return (int) Math.min(1_000_000L, value);
    }

    /**
     * The distance, line of sight and living target are resolved once per context, and the
     * category then picks which scoring rules apply.
     */
    private static int candidateSuitabilityWeight(Mob mob,
                                                  LivingEntity combatTarget,
                                                  LivingEntity preferredAlly,
                                                  CandidateSpell spell,
                                                  CastContext context,
                                                  double distanceToCombatTarget,
                                                  double maxRange,
                                                  double casterHealthFrac,
                                                  boolean lowHealth) {
        double contextDistance = CastTargetingService.distanceToContext(mob, context);
        boolean losOk = CastTargetingService.hasLineOfSight(mob, context);
        LivingEntity contextLiving = CastTargetingService.resolveLivingTarget(mob, context);

        return switch (spell.category()) {
            case ATTACK -> attackSuitability(context, contextDistance, maxRange, losOk, spell, mob);
            case DEFENSE -> defenseSuitability(context, distanceToCombatTarget, casterHealthFrac, lowHealth, losOk, contextLiving);
            case MOVEMENT -> movementSuitability(context, distanceToCombatTarget, maxRange, lowHealth, losOk);
            case SUPPORT -> supportSuitability(context, mob, preferredAlly, combatTarget, casterHealthFrac, contextLiving);
        };
    }

    /**
     * Scores range from 1 to 19, and penalties never push the score below 1. An enemy context in
     * view and within range scores 10+5+4=19. A position context with no line of sight beyond 85%
     * of range scores 10-3-2=5.
     */
    private static int attackSuitability(CastContext context,
                                         double contextDistance,
                                         double maxRange,
                                         boolean losOk,
                                         CandidateSpell spell,
                                         Mob mob) {
        int score = 10;
        if (context.type() == CastContextType.ENEMY) score += 5;
        if (losOk) score += 4;
        else score = Math.max(1, score - 3);
        if (contextDistance > maxRange * 0.85) score = Math.max(1, score - 2);

        try {
            // A cast time of at least 20 at under 3 blocks costs 2 points; if reading the cast
            // time throws, the score is kept.
            if (contextDistance < 3 && spell.spell().getEffectiveCastTime(spell.level(), mob) >= 20) {
                score = Math.max(1, score - 2);
            }
        } catch (Exception ignored) {
            // Cast time could not be read; keep the score as is.
        }
        return score;
    }

    /**
     * Low health raises the base from 5 to 12. For example, a low-health self context with the
     * target 3 blocks away and in view scores 12+4+3=19. Ally contexts gain 6 below half health
     * and 3 below 80%.
     */
    private static int defenseSuitability(CastContext context,
                                          double distanceToCombatTarget,
                                          double casterHealthFrac,
                                          boolean lowHealth,
                                          boolean losOk,
                                          LivingEntity contextLiving) {
        int score = lowHealth ? 12 : 5;
        if (context.type() == CastContextType.SELF) score += 4;
        if (distanceToCombatTarget < 4.0) score += 3;
        if (!losOk) score += 2;
        if (context.type() == CastContextType.ALLY && contextLiving != null) {
            double allyHealthFrac = healthFraction(contextLiving);
            if (allyHealthFrac < 0.5) {
                score += 6;
            } else if (allyHealthFrac < 0.8) {
                score += 3;
            }
        }
        // A nearly healthy caster far from its target gets 3 points off self-defense, floored at
        // 1.
        if (casterHealthFrac > 0.85 && context.type() == CastContextType.SELF && distanceToCombatTarget > 8.0) {
            score = Math.max(1, score - 3);
        }
        return score;
    }

    /**
     * Scores range from 4 to 18. A position context with the target very close, no line of sight
     * and low health scores 4+5+4+3+2=18.
     */
    private static int movementSuitability(CastContext context,
                                           double distanceToCombatTarget,
                                           double maxRange,
                                           boolean lowHealth,
                                           boolean losOk) {
        int score = 4;
        if (context.type() == CastContextType.POSITION) score += 5;
        // The bonus applies both when the target is very close and when it is far, matching the
        // retreat and advance choice in candidateContexts.
        if (distanceToCombatTarget < 4.0 || distanceToCombatTarget > maxRange * 0.75) score += 4;
        if (!losOk) score += 3;
        if (lowHealth) score += 2;
        return score;
    }

    /**
     * An ally context with no preferred ally or unresolved target returns 0, which select drops.
     * Self contexts gain 6 below 80% caster health and 2 otherwise. Ally contexts gain 7, 4 or 2
     * by the ally's health band. Position contexts gain 4 when the mob is within 5 blocks of the
     * target and 2 otherwise.
     */
    private static int supportSuitability(CastContext context,
                                          Mob mob,
                                          LivingEntity preferredAlly,
                                          LivingEntity combatTarget,
                                          double casterHealthFrac,
                                          LivingEntity contextLiving) {
        int score = 3;

        if (context.type() == CastContextType.SELF) {
            if (casterHealthFrac < 0.8) {
                score += 6;
            } else {
                score += 2;
            }
        }

        if (context.type() == CastContextType.ALLY) {
            if (preferredAlly == null || contextLiving == null) return 0;
            double allyHealthFrac = healthFraction(contextLiving);
            if (allyHealthFrac < 0.5) {
                score += 7;
            } else if (allyHealthFrac < 0.85) {
                score += 4;
            } else {
                score += 2;
            }
        }

        if (context.type() == CastContextType.POSITION) {
            score += combatTarget != null && mob.m_20270_(combatTarget) < 5.0 ? 4 : 2;
        }

        return score;
    }

    /**
     * Applies only to spells SpellQuickListService marks as quick. The multiplier is clamped to
     * 0..20, and a result rounding to 0 removes the candidate.
     */
    private static int applyQuickSpellMultiplier(CandidateSpell spell, int baseWeight) {
        if (baseWeight <= 0 || spell == null) return baseWeight;
        if (!SpellQuickListService.isQuick(spell.id())) return baseWeight;

        double mult = Mth.m_14008_(SuperiorSpellcastingConfig.QUICK_SPELL_WEIGHT_MULTIPLIER.get(), 0.0, 20.0);
        long v = Math.round(baseWeight * mult);
        if (v <= 0L) return 0;
        return (int) Math.min(Integer.MAX_VALUE, v);
    }

    /**
     * Returns the qualifying entity with the lowest health fraction plus 0.01 per block of
     * distance, or null if none is found. An ally at 0.4 health 10 blocks away scores 0.5 and
     * beats one at 0.45 health 30 blocks away, which scores 0.75.
     */
    private static LivingEntity findPreferredAlly(Mob mob, LivingEntity combatTarget, double maxRange) {
        AABB allyBox = mob.m_20191_().m_82400_(maxRange);
        List<LivingEntity> allies = mob.m_9236_().m_6443_(
                LivingEntity.class,
                allyBox,
                candidate -> isPotentialAlly(mob, candidate, combatTarget)
        );
        return allies.stream().min(Comparator.comparingDouble(candidate ->
                        healthFraction(candidate) + mob.m_20270_(candidate) * 0.01))
                .orElse(null);
    }

    /**
     * Rules out null, the mob itself, the combat target and any candidate whose m_6084_() is
     * false. Either side's m_7307_ relation qualifies a candidate. Other mobs also qualify when
     * their m_6095_() matches or their current target has the same m_20148_() value as
     * combatTarget.
     */
    private static boolean isPotentialAlly(Mob mob, LivingEntity candidate, LivingEntity combatTarget) {
        if (candidate == null || candidate == mob || !candidate.m_6084_() || candidate == combatTarget) {
            return false;
        }

        if (mob.m_7307_(candidate) || candidate.m_7307_(mob)) return true;

        if (candidate instanceof Mob otherMob) {
            if (otherMob.m_6095_() == mob.m_6095_()) return true;

            LivingEntity theirTarget = otherMob.m_5448_();
            if (theirTarget == null || combatTarget == null) return false;
            return theirTarget.m_20148_().equals(combatTarget.m_20148_());
        }

        return false;
    }

    /**
     * Returns 1.0 when max health is zero or negative or the read throws, so such entities look
     * healthy. Otherwise the result is clamped to 0..1.
     */
    private static double healthFraction(LivingEntity entity) {
        try {
            float max = entity.m_21233_();
            if (max <= 0.0F) return 1.0;
            return Mth.m_14036_(entity.m_21223_() / max, 0.0F, 1.0F);
        } catch (Exception ignored) {
            return 1.0;
        }
    }

    /**
     * The sum is taken in long so it cannot wrap. Results at or below zero become 0, and results
     * above Integer.MAX_VALUE are capped.
     */
    private static int safeAdd(int a, int b) {
        long value = (long) a + b;
        if (value <= 0L) return 0;
        return (int) Math.min(Integer.MAX_VALUE, value);
    }

    /**
     * Pairs a selection with its final weight so the roll can subtract it and remove it from the
     * total.
     */
    private record WeightedCandidate(SelectedCast selection, int weight) {}
}
