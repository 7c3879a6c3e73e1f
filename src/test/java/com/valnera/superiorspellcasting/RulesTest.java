/*
 * Checks the single rules the end-to-end jobs depend on: backend and executor fallback, value
 * flooring, profile and spell AI parsing, spawn chance, the summoning blacklist, spell pools and
 * selection, short-term memory, and the cooldown after failures. Most tests call the mod's
 * services directly on mobs summoned through TestServer, changing settings with config between
 * calls, so each assertion shows the effect of one setting. The setup sets the spawn cap to 0.0,
 * so summoned mobs stay plain unless a test raises the cap itself.
 */
package com.valnera.superiorspellcasting;

import static com.valnera.superiorspellcasting.TestServer.config;
import static com.valnera.superiorspellcasting.TestServer.datapack;
import static com.valnera.superiorspellcasting.TestServer.run;
import static com.valnera.superiorspellcasting.TestServer.server;
import static com.valnera.superiorspellcasting.TestServer.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnera.superiorspellcasting.ai.SpellcasterShortTermMemory;
import com.valnera.superiorspellcasting.cast.CastAttemptResult;
import com.valnera.superiorspellcasting.cast.CastBackend;
import com.valnera.superiorspellcasting.cast.CastBackendMode;
import com.valnera.superiorspellcasting.cast.CastContext;
import com.valnera.superiorspellcasting.cast.CastDiagnosticsService;
import com.valnera.superiorspellcasting.cast.CastExecutor;
import com.valnera.superiorspellcasting.cast.CastFailureReason;
import com.valnera.superiorspellcasting.cast.CommandCastBackend;
import com.valnera.superiorspellcasting.cast.LiteralCommandCastBackend;
import com.valnera.superiorspellcasting.cast.NativeMagicCastBackend;
import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;
import com.valnera.superiorspellcasting.profile.CasterProfile;
import com.valnera.superiorspellcasting.profile.ProfileRegistry;
import com.valnera.superiorspellcasting.spawn.CasterAttachService;
import com.valnera.superiorspellcasting.spell.CandidateSpell;
import com.valnera.superiorspellcasting.spell.SpellAiDefinitionRegistry;
import com.valnera.superiorspellcasting.spell.SpellBlacklistService;
import com.valnera.superiorspellcasting.spell.SpellCacheService;
import com.valnera.superiorspellcasting.spell.SpellCategory;
import com.valnera.superiorspellcasting.spell.SpellPoolService;
import com.valnera.superiorspellcasting.spell.SpellSelectionService;
import com.valnera.superiorspellcasting.value.ValueNormalizer;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The rules, branches and error paths that the jobs rest on.
class RulesTest {
    /**
     * Weight 1 for ATTACK and DEFENSE and nothing for other categories, shared by the pool and
     * selection tests.
     */
    private static final Map<SpellCategory, Integer> ATTACK_AND_DEFENSE = Map.of(SpellCategory.ATTACK, 1, SpellCategory.DEFENSE, 1);

    @BeforeEach
    void freshWorld() {
        TestServer.freshWorld();
        // Sets the cap after the reset, because resetConfig restores the default cap.
        config("spawnChanceCap", "0.0");
    }

    private static ResourceLocation rl(String id) {
        return new ResourceLocation(id);
    }

    /**
     * Looks the spell up among the enabled spells by its full irons_spellbooks id and throws if it
     * is missing, so a disabled spell fails the test at once.
     */
    private static AbstractSpell spell(String path) {
        return SpellCacheService.getEnabledSpells().stream()
                .filter(s -> s.getSpellId().equals("irons_spellbooks:" + path)).findFirst().orElseThrow();
    }

    /**
     * Takes the first player inside a small box around the origin; the tests expect exactly such a
     * player to exist and use it as the enemy target.
     */
    private static LivingEntity player() {
        return server().m_129783_().m_6443_(Player.class, new AABB(-1, -1, -1, 1, 3, 1), p -> true).get(0);
    }

    /**
     * A profile with the "*" matcher, multiplier 1.0, no forced caster and no backend override, so
     * only the given schools and weights shape the result.
     */
    private static CasterProfile profile(Set<String> schools, Map<SpellCategory, Integer> weights) {
        return new CasterProfile("test", true, List.of("*"), schools, weights, 1.0D, false, null);
    }

    /**
     * Reduces the pool to sorted spell paths, so the assertions can compare plain lists without
     * depending on order.
     */
    private static List<String> pool(Mob mob, CasterProfile profile, SpellCategory category, int value) {
        return SpellPoolService.buildCandidatePool(mob, profile, category, value).stream()
                .map(c -> c.id().m_135815_()).sorted().toList();
    }

    @Test
    void executorFallsBackToTheApiBackendOnlyWhenAllowed() {
        Mob pig = summon("minecraft:pig", 3, 0, 0);
        CastExecutor executor = new CastExecutor();
        CastContext enemy = CastContext.enemy(player());
        // With no requested mode, the pig casts through the default literal command and uses no
        // fallback.
        CastAttemptResult literal = executor.cast(pig, enemy, spell("firebolt"), 1, null, false);
        assertTrue(literal.success() && !literal.fallbackUsed());
        assertEquals(CastBackendMode.LITERAL_CAST_COMMAND, literal.executedMode());

        config("forceCommandCastingForMobs", "false");
        // Once command casting is no longer forced, a request for native magic on a pig fails as
        // BACKEND_UNAVAILABLE, and the executor falls back to API_COMMAND and succeeds.
        CastAttemptResult fallback = executor.cast(pig, enemy, spell("firebolt"), 1, CastBackendMode.NATIVE_MAGIC, false);
        assertTrue(fallback.success() && fallback.fallbackUsed());
        assertEquals(CastBackendMode.API_COMMAND, fallback.executedMode());
        assertEquals(CastFailureReason.BACKEND_UNAVAILABLE, fallback.primaryFailureReason());

        CastContext position = CastContext.position(new Vec3(0, 0, 0));
        // A bare position context fails on the default backend and again on the fallback, so the
        // final reason is INVALID_CAST_CONTEXT and fallbackUsed is still true.
        CastAttemptResult bothFail = executor.cast(pig, position, spell("firebolt"), 1, null, false);
        assertTrue(!bothFail.success() && bothFail.fallbackUsed());
        assertEquals(CastFailureReason.INVALID_CAST_CONTEXT, bothFail.finalFailureReason());
        // When API_COMMAND is requested directly, no fallback is attempted.
        assertFalse(executor.cast(pig, position, spell("firebolt"), 1, CastBackendMode.API_COMMAND, false).fallbackUsed());

        // The fallback mode "none" turns fallback off, so the native-magic failure stays final.
        config("castFallbackMode", "\"none\"");
        CastAttemptResult none = executor.cast(pig, enemy, spell("firebolt"), 1, CastBackendMode.NATIVE_MAGIC, false);
        assertFalse(none.success() || none.fallbackUsed());
        assertEquals(CastFailureReason.BACKEND_UNAVAILABLE, none.finalFailureReason());

        Mob necromancer = summon("irons_spellbooks:necromancer", 3, 0, 3);
        // A necromancer succeeds with native magic when asked for it, unlike the pig above.
        assertEquals(CastBackendMode.NATIVE_MAGIC, executor.cast(necromancer, enemy, spell("firebolt"), 1, CastBackendMode.NATIVE_MAGIC, false).executedMode());
        config("castBackendMode", "\"native_magic\"");
        config("forceCommandCastingForMobs", "true");
        // While forceCommandCastingForMobs is true, the effective backend mode reads as the
        // literal command even though native_magic is configured.
        assertEquals(CastBackendMode.LITERAL_CAST_COMMAND, SuperiorSpellcastingConfig.castBackendMode());
    }

    @Test
    void backendsRefuseMissingInputAndFailedPreChecks() {
        Mob pig = summon("minecraft:pig", 3, 0, 0);
        CastContext self = CastContext.self();
        // Each of the three backends must reject a null caster and a null spell with INVALID_INPUT
        // before doing any other checks.
        for (CastBackend backend : List.of(new LiteralCommandCastBackend(), new CommandCastBackend(), new NativeMagicCastBackend())) {
            assertEquals(CastFailureReason.INVALID_INPUT, backend.cast(null, self, spell("heal"), 1, false).reason());
            assertEquals(CastFailureReason.INVALID_INPUT, backend.cast(pig, self, null, 1, false).reason());
        }
        CastContext enemy = CastContext.enemy(player());
        // The command backend refuses heal aimed at an enemy context with INVALID_CAST_CONTEXT,
        // while the literal backend below accepts the same cast when its last flag is true.
        assertEquals(CastFailureReason.INVALID_CAST_CONTEXT, new CommandCastBackend().cast(pig, enemy, spell("heal"), 1, false).reason());
        assertTrue(new LiteralCommandCastBackend().cast(pig, enemy, spell("heal"), 1, true).success());
        // A target position 500 blocks from the pig is rejected by the literal backend for
        // fireball.
        CastContext farAway = CastContext.position(new Vec3(500, 0, 0));
        assertEquals(CastFailureReason.INVALID_CAST_CONTEXT, new LiteralCommandCastBackend().cast(pig, farAway, spell("fireball"), 1, false).reason());
    }

    @Test
    void valuesAreFlooredIntoTheCastingBandAndBurstsFollowTheList() {
        // NaN and negative values floor to 0, values above the band clamp to 10, and 4.99 floors
        // to 4.
        assertEquals(0, ValueNormalizer.normalizeToCastingBand(Double.NaN));
        assertEquals(0, ValueNormalizer.normalizeToCastingBand(-3.5D));
        assertEquals(10, ValueNormalizer.normalizeToCastingBand(42.0D));
        assertEquals(4, ValueNormalizer.normalizeToCastingBand(4.99D));
        // With the default list, value 8 gives a burst of 12 and value 99 gives 20; after the list
        // is replaced with [1, 2, 3], the test expects value 8 to give 5.
        assertEquals(12, SuperiorSpellcastingConfig.rapidCastBurstCountForValue(8));
        assertEquals(20, SuperiorSpellcastingConfig.rapidCastBurstCountForValue(99));
        config("rapidCastBurstCountByValue", "[1, 2, 3]");
        assertEquals(5, SuperiorSpellcastingConfig.rapidCastBurstCountForValue(8));
    }

    @Test
    void profileMatchersAndMissingOrInvalidProfileFields() {
        // The matchers are trimmed and matched without regard to case, "irons_spellbooks:*"
        // accepts any id in that namespace, and the empty string matches nothing.
        CasterProfile profile = new CasterProfile("m", true, List.of(" Minecraft:Zombie ", "irons_spellbooks:*", ""), Set.of(), Map.of(), 1.0D, false, null);
        assertTrue(profile.matches(rl("minecraft:zombie")));
        assertTrue(profile.matches(rl("irons_spellbooks:necromancer")));
        assertFalse(profile.matches(rl("minecraft:skeleton")));
        assertTrue(profile(Set.of(), Map.of()).matches(rl("other:thing")));
        // A profile with no matchers never matches, whereas "*" matches any id.
        assertFalse(new CasterProfile("none", true, List.of(), Set.of(), Map.of(), 1.0D, false, null).matches(rl("minecraft:zombie")));

        // A file with only an unknown cast_backend is loaded under the id "test:minimal", built
        // from its data-pack namespace and file name.
        datapack("test/caster_profiles/minimal.json", "{\"cast_backend\": \"fastest\"}");
        run("reload");
        CasterProfile minimal = ProfileRegistry.findById("test:minimal");
        assertNull(minimal.castBackendOverride());
        assertTrue(minimal.enabled() && minimal.matches(rl("minecraft:pig")) && !minimal.forceCaster());
        // The missing fields fall back to the defaults checked here: enabled, matches every
        // entity, not forced, ATTACK weight 8, SUPPORT weight 2, multiplier 1.0.
        assertEquals(8, minimal.weight(SpellCategory.ATTACK));
        assertEquals(2, minimal.weight(SpellCategory.SUPPORT));
        assertEquals(1.0D, minimal.spawnChanceMultiplier());
    }

    @Test
    void spellAiFilesSingleBatchBadRolesAndDuplicates() {
        // Of the four entries in the batch file, only gust survives: "blast" is not a role,
        // teleport has no role, and "Bad Id" is not a valid id.
        datapack("superior_spellcasting/spell_ai/irons_spellbooks.json", "{\"spells\": {\"irons_spellbooks:gust\": {\"role\": \"movement\"},"
                + " \"irons_spellbooks:firebolt\": {\"role\": \"blast\"}, \"irons_spellbooks:teleport\": {}, \"Bad Id\": {\"role\": \"attack\"}}}");
        datapack("test/spell_ai/heal.json", "{\"id\": \"irons_spellbooks:heal\", \"role\": \" Defense \"}");
        // Two single-spell files define heal; the test expects the SUPPORT role from
        // heal_again.json to be kept over " Defense ".
        datapack("test/spell_ai/heal_again.json", "{\"id\": \"irons_spellbooks:heal\", \"role\": \"support\"}");
        run("reload");
        // The loaded set holds only these two ids, so the built-in definitions are replaced, not
        // merged in.
        assertEquals(Set.of(rl("irons_spellbooks:gust"), rl("irons_spellbooks:heal")), SpellAiDefinitionRegistry.snapshot().keySet());
        assertEquals(SpellCategory.MOVEMENT, SpellAiDefinitionRegistry.get(rl("irons_spellbooks:gust")).role());
        assertEquals(SpellCategory.SUPPORT, SpellAiDefinitionRegistry.get(rl("irons_spellbooks:heal")).role());
    }

    @Test
    void spawnChanceIsMultipliedThenCappedUnlessForced() {
        // Worked values: the zombie gets 0.5 × 2.0 = 1.0, within the 1.0 cap, so it always becomes
        // a caster; the skeleton gets 0.5 × 0.0 = 0, so it never does; the creeper also gets 0 but
        // is forced.
        config("baseSpawnChance", "0.5");
        config("spawnChanceCap", "1.0");
        datapack("test/caster_profiles/a_double.json", "{\"matchers\": [\"minecraft:zombie\"], \"spawn_chance_multiplier\": 2.0}");
        datapack("test/caster_profiles/b_never.json", "{\"matchers\": [\"minecraft:skeleton\"], \"spawn_chance_multiplier\": 0.0}");
        datapack("test/caster_profiles/c_forced.json", "{\"matchers\": [\"minecraft:creeper\"], \"spawn_chance_multiplier\": 0.0, \"force_caster\": true}");
        run("reload");
        // Twenty rounds make it unlikely that a chance below 1 would pass for every zombie by
        // luck.
        for (int i = 0; i < 20; i++) {
            assertTrue(CasterAttachService.isCasterMarked(summon("minecraft:zombie", 4, 0, 0)));
            assertFalse(CasterAttachService.isCasterMarked(summon("minecraft:skeleton", 4, 0, 0)));
            assertTrue(CasterAttachService.isCasterMarked(summon("minecraft:creeper", 4, 0, 0)));
        }
        // With the cap at 0, even the doubled zombie chance is capped to 0.
        config("spawnChanceCap", "0.0");
        assertFalse(CasterAttachService.isCasterMarked(summon("minecraft:zombie", 4, 0, 0)));
    }

    @Test
    void summoningSpellsAreBlacklistedUnlessAllowed() {
        ResourceLocation vex = rl("irons_spellbooks:summon_vex");
        // summon_vex is blacklisted as a summoning spell by default; ice_spikes is blacklisted
        // even by the check that receives only an id.
        assertTrue(SpellBlacklistService.isBlacklisted(vex, spell("summon_vex")));
        assertTrue(SpellBlacklistService.isBlacklisted(rl("irons_spellbooks:ice_spikes")));
        assertFalse(SpellBlacklistService.isBlacklisted(rl("irons_spellbooks:heal"), spell("heal")));
        // Either the allowlist entry or turning off the default summoning blacklist frees
        // summon_vex.
        config("summoningAllowlist", "[\"irons_spellbooks:summon_vex\"]");
        assertFalse(SpellBlacklistService.isBlacklisted(vex, spell("summon_vex")));
        config("summoningAllowlist", "[]");
        config("blacklistSummoningSpellsByDefault", "false");
        assertFalse(SpellBlacklistService.isBlacklisted(vex, spell("summon_vex")));
    }

    @Test
    void poolsKeepToTheTierRarityAndTheMobsOneSupportedSchool() {
        CasterProfile ender = profile(Set.of("ender"), ATTACK_AND_DEFENSE);
        // For ender ATTACK, values 0 and 7 offer only magic_missile; value 8 adds black_hole.
        assertEquals(List.of("magic_missile"), pool(summon("minecraft:pig", 3, 0, 0), ender, SpellCategory.ATTACK, 0));
        assertEquals(List.of("magic_missile"), pool(summon("minecraft:pig", 3, 0, 0), ender, SpellCategory.ATTACK, 7));
        assertEquals(List.of("black_hole", "magic_missile"), pool(summon("minecraft:pig", 3, 0, 0), ender, SpellCategory.ATTACK, 8));
        // This pig is pooled first at value 0, and at value 10 it still gets only magic_missile,
        // so the first pool decides what this mob can draw later, unlike the fresh pig at 8.
        Mob lesser = summon("minecraft:pig", 3, 0, 0);
        pool(lesser, ender, SpellCategory.ATTACK, 0);
        assertEquals(List.of("magic_missile"), pool(lesser, ender, SpellCategory.ATTACK, 10));

        CasterProfile eldritch = profile(Set.of("eldritch", "aqua"), ATTACK_AND_DEFENSE);
        // With eldritch and aqua listed, the pool stays empty while eldritch mages are disabled;
        // once they are enabled, only eldritch_blast appears, so the mob draws from a single
        // school.
        assertEquals(List.of(), pool(summon("minecraft:pig", 3, 0, 0), eldritch, SpellCategory.ATTACK, 0));
        config("enableEldritchMages", "true");
        assertEquals(List.of("eldritch_blast"), pool(summon("minecraft:pig", 3, 0, 0), eldritch, SpellCategory.ATTACK, 0));
    }

    @Test
    void selectionBiasesToDefenseAtLowHealthAndWeighsQuickSpells() {
        CasterProfile evocation = profile(Set.of("evocation"), ATTACK_AND_DEFENSE);
        // This source returns 0 for every int draw and 0.0 for every double draw, so selection
        // always takes the first weighted option.
        RandomSource first = new RandomSource() {
            public int m_188503_(int bound) {
                return 0;
            }

            public double m_188500_() {
                return 0.0D;
            }
        };
        Mob pig = summon("minecraft:pig", 3, 0, 0);
        SpellSelectionService selection = new SpellSelectionService();
        // At full health, the first option picked is ATTACK.
        assertEquals(SpellCategory.ATTACK, selection.select(pig, player(), evocation, 0, first, null).orElseThrow().candidate().category());
        // With the attack weight multiplier at 0.0 and the pig at 2 health, only defense remains,
        // and the shield is picked.
        config("lowHealthAttackWeightMultiplier", "0.0");
        pig.setHealth(2.0F);
        CandidateSpell chosen = selection.select(pig, player(), evocation, 0, first, null).orElseThrow().candidate();
        assertEquals("irons_spellbooks:shield", chosen.id().toString());

        config("quickSpellIds", "[\"irons_spellbooks:gust\"]");
        CasterProfile attack = profile(Set.of("evocation"), Map.of(SpellCategory.ATTACK, 1));
        Mob other = summon("minecraft:pig", 3, 0, 0);
        // Sixty draws with the pig's own random source should surface both spells while gust is
        // listed as quick.
        Set<String> picked = java.util.stream.IntStream.range(0, 60)
                .mapToObj(i -> selection.select(other, player(), attack, 0, other.m_217043_(), null).orElseThrow().candidate().id().m_135815_())
                .collect(Collectors.toSet());
        assertEquals(Set.of("firecracker", "gust"), picked);
        // With the quick multiplier at 0.0, gust's weight drops to nothing, so only firecracker is
        // drawn across 30 tries.
        config("quickSpellWeightMultiplier", "0.0");
        for (int i = 0; i < 30; i++) {
            assertEquals("firecracker", selection.select(other, player(), attack, 0, other.m_217043_(), null).orElseThrow().candidate().id().m_135815_());
        }
    }

    @Test
    void memoryHalvesRecentChoicesAndLocksOutFailedContextsForAWhile() {
        SpellcasterShortTermMemory memory = new SpellcasterShortTermMemory();
        ResourceLocation gust = rl("irons_spellbooks:gust");
        // Two successes at ticks 0 and 10 halve the weights twice at tick 20: spell 8 gives 2 and
        // category 16 gives 4.
        memory.recordSuccess(gust, SpellCategory.ATTACK, 0);
        memory.recordSuccess(gust, SpellCategory.ATTACK, 10);
        assertEquals(2, memory.adjustSpellWeight(gust, 8, 20));
        assertEquals(4, memory.adjustCategoryWeight(SpellCategory.ATTACK, 16, 20));
        // By tick 131, the category weight is back to the full 16; by tick 211, the spell weight
        // is back to the full 8.
        assertEquals(16, memory.adjustCategoryWeight(SpellCategory.ATTACK, 16, 131));
        assertEquals(8, memory.adjustSpellWeight(gust, 8, 211));

        CastContext here = CastContext.position(new Vec3(1.5, 0, 2.5));
        memory.recordFailure(gust, here, 300);
        // The probe point (1.9, 0.2, 2.1) falls in the same whole block (1, 0, 2) as the failed
        // point, and it counts as the same context at tick 380, 80 ticks after the failure; a self
        // context does not.
        assertTrue(memory.isFailedContextLockedOut(gust, CastContext.position(new Vec3(1.9, 0.2, 2.1)), 380));
        assertFalse(memory.isFailedContextLockedOut(gust, CastContext.self(), 380));
        // At tick 381 the lockout has ended.
        assertFalse(memory.isFailedContextLockedOut(gust, here, 381));
    }

    @Test
    void aFailingCasterWaitsTheSevereCooldownBetweenAttempts() {
        config("baseSpawnChance", "1.0");
        config("spawnChanceCap", "1.0");
        // Native magic with no forced command casting and no fallback makes every attempt by a
        // plain zombie fail as BACKEND_UNAVAILABLE.
        config("castBackendMode", "\"NATIVE_MAGIC\"");
        config("forceCommandCastingForMobs", "false");
        config("castFallbackMode", "\"NONE\"");
        run("superior_spellcasting diagnostics reset");
        summon("minecraft:zombie", 4, 0, 0);
        List<Integer> attemptTicks = new java.util.ArrayList<>();
        long seen = 0;
        // Records each tick on which the attempt count rises, giving the times of the failed
        // attempts over 200 ticks.
        for (int tick = 0; tick < 200; tick++) {
            TestServer.tick(1);
            if (CastDiagnosticsService.snapshot().attempts() > seen) {
                seen = CastDiagnosticsService.snapshot().attempts();
                attemptTicks.add(tick);
            }
        }
        // Every attempt counted must have failed for the same BACKEND_UNAVAILABLE reason.
        assertEquals(seen, CastDiagnosticsService.snapshot().failureReasonCounts().get(CastFailureReason.BACKEND_UNAVAILABLE));
        assertTrue(attemptTicks.size() >= 3);
        for (int i = 1; i < attemptTicks.size(); i++) {
            // Any two attempts must be more than 40 ticks apart; at least three attempts within
            // 200 ticks keeps the check from passing with none.
            assertTrue(attemptTicks.get(i) - attemptTicks.get(i - 1) > 40, attemptTicks.toString());
        }
    }
}
