/*
 * Keeps at most one mage-tier marker effect on a mob. Each effect is looked up in the effect
 * registry by the tier's path under the superior_spellcasting namespace. ensureMageTierEffect
 * prefers a tier the mob already shows, so the mob keeps its tier once it is assigned, and only
 * otherwise derives the tier from the effective value. It then removes every other tier effect.
 */
package com.valnera.superiorspellcasting.spawn;

import com.valnera.superiorspellcasting.effect.MageTier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

public final class MageTierEffectService {
    private static final int INFINITE_DURATION = Integer.MAX_VALUE;

    private MageTierEffectService() {
    }

    public static MageTier ensureMageTierEffect(Mob mob, int effectiveValue) {
        if (mob == null) {
            return MageTier.LESSER;
        }

        // If the mob already carries several tier effects, the highest-ranked one wins and the
        // rest are cleared below.
        MageTier detected = detectExistingTier(mob);
        if (detected == null) {
            detected = MageTier.fromEffectiveValue(effectiveValue);
        }

        MobEffect effect = effectForTier(detected);
        if (effect != null) {
            ensureInfiniteEffect(mob, effect);
        }

        clearOtherTiers(mob, detected);
        return detected;
    }

    public static MageTier detectExistingTier(Mob mob) {
        if (mob == null) {
            return null;
        }

        MageTier best = null;
        int bestRank = -1;

        for (MageTier tier : MageTier.values()) {
            MobEffect effect = effectForTier(tier);
            if (effect == null || !mob.m_21023_(effect)) {
                continue;
            }

            // Tiers are ranked by their maximum allowed base rarity. On a tie, the strict
            // comparison keeps the tier met first in declaration order.
            int rank = MageTier.rank(tier.maxAllowedBaseRarity());
            if (rank > bestRank) {
                bestRank = rank;
                best = tier;
            }
        }

        return best;
    }

    public static void clearMageTierEffects(Mob mob) {
        if (mob == null) {
            return;
        }
        // Passing null as the tier to keep makes clearOtherTiers remove every tier effect.
        clearOtherTiers(mob, null);
    }

    private static MobEffect effectForTier(MageTier tier) {
        if (tier == null) {
            return null;
        }

        ResourceLocation id = ResourceLocation.m_135820_("superior_spellcasting:" + tier.effectPath());
        if (id == null) {
            return null;
        }

        return ForgeRegistries.MOB_EFFECTS.getValue(id);
    }

    private static void clearOtherTiers(Mob mob, MageTier keep) {
        for (MageTier tier : MageTier.values()) {
            if (tier == keep) {
                continue;
            }
            MobEffect effect = effectForTier(tier);
            if (effect != null && mob.m_21023_(effect)) {
                mob.m_21195_(effect);
            }
        }
    }

    private static void ensureInfiniteEffect(Mob mob, MobEffect effect) {
        MobEffectInstance existing = mob.m_21124_(effect);
        // An existing effect is kept only if it has more than 1200 ticks left and amplifier 0.
        // Otherwise a fresh effect is applied with Integer.MAX_VALUE duration, so it effectively
        // never runs out.
        if (existing != null && existing.m_19557_() > 1200 && existing.m_19564_() == 0) {
            return;
        }

        mob.m_7292_(new MobEffectInstance(effect, INFINITE_DURATION, 0, false, true));
    }
}
