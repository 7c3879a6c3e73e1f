/*
 * Exercises the mod end to end through TestServer, the way a server owner would use it. Each test
 * starts from freshWorld and changes settings with config, which takes effect on the next tick. It
 * writes data-pack files with datapack and applies them with a "reload" command. It then summons
 * mobs, runs console commands or ticks, and checks the mod's services and saved world data.
 * freshWorld resets mobs, data packs and the config file but not saved world data, so tests that
 * set the value override clear it again before they end.
 */
package com.valnera.superiorspellcasting;

import static com.valnera.superiorspellcasting.TestServer.config;
import static com.valnera.superiorspellcasting.TestServer.datapack;
import static com.valnera.superiorspellcasting.TestServer.output;
import static com.valnera.superiorspellcasting.TestServer.run;
import static com.valnera.superiorspellcasting.TestServer.server;
import static com.valnera.superiorspellcasting.TestServer.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnera.superiorspellcasting.cast.CastBackendMode;
import com.valnera.superiorspellcasting.cast.CastDiagnosticsService;
import com.valnera.superiorspellcasting.effect.SuperiorMobEffects;
import com.valnera.superiorspellcasting.integration.kubejs.KubeJsBridge;
import com.valnera.superiorspellcasting.mixin.isb.ShieldSpellOwnerMetadataMixin;
import com.valnera.superiorspellcasting.profile.CasterProfile;
import com.valnera.superiorspellcasting.profile.ProfileRegistry;
import com.valnera.superiorspellcasting.spawn.CasterAttachService;
import com.valnera.superiorspellcasting.spawn.SchoolEffectService;
import com.valnera.superiorspellcasting.spell.ResolvedSpellFacts;
import com.valnera.superiorspellcasting.spell.SelectorDiagnosticsService;
import com.valnera.superiorspellcasting.spell.SpellAiDefinitionRegistry;
import com.valnera.superiorspellcasting.spell.SpellBlacklistService;
import com.valnera.superiorspellcasting.spell.SpellCacheService;
import com.valnera.superiorspellcasting.spell.SpellCategory;
import com.valnera.superiorspellcasting.spell.SpellQuickListService;
import com.valnera.superiorspellcasting.state.WorldDataService;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.entity.spells.shield.ShieldEntity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// One test a job of the mod, through the stand-in server the way a user runs it.
class JobsTest {
    /**
     * Builds a ResourceLocation from a "namespace:path" string, so the assertions can use spell
     * and entity ids written as plain text.
     */
    private static ResourceLocation rl(String id) {
        return new ResourceLocation(id);
    }

    /**
     * Runs before every test, so no test depends on mobs, data packs or config edits left behind
     * by another.
     */
    @BeforeEach
    void freshWorld() {
        TestServer.freshWorld();
    }

    @Test
    void loadWritesConfigRegistersEffectsAndSubscribesHandlers() throws Exception {
        // TestServer.freshWorld deletes this file and ticks once, so what is read here is the
        // default file the mod writes again on load.
        String toml = Files.readString(TestServer.DIR.resolve("config/superior_spellcasting.toml"));
        // (?s) lets . cross newlines, so the pattern requires the eldritch comment to sit directly
        // above enableEldritchMages = false, with only whitespace between them.
        assertTrue(toml.matches("(?s).*# Allow mobs to use the eldritch school.\\s*enableEldritchMages = false.*"));
        assertTrue(toml.contains("[weights]") && toml.contains("castBackendMode = \"LITERAL_CAST_COMMAND\""));
        // Counts only the registered effects whose key namespace is the mod id, so effects from
        // vanilla and other mods are excluded.
        long effects = ForgeRegistries.MOB_EFFECTS.getValues().stream()
                .filter(e -> ForgeRegistries.MOB_EFFECTS.getKey(e).m_135827_().equals(SuperiorSpellcastingMod.MOD_ID)).count();
        assertEquals(17, effects);
        // The console returns 1 here for a command that succeeded; later tests rely on 0 meaning a
        // rejected command.
        assertEquals(1, run("superior_spellcasting diagnostics reset"));
        assertFalse(ProfileRegistry.isEmpty());
        // The 17 built-in spell AI definitions match the 17 effects counted above; the spell-role
        // test below checks the same 17 against the resolved spell list.
        assertEquals(17, SpellAiDefinitionRegistry.snapshot().size());
    }

    @Test
    void settingsReloadRefreshListsAndRevokeNowBlacklistedCasters() {
        // Both the base chance and the cap are raised to 1.0, so every summoned mob is expected to
        // become a caster.
        config("baseSpawnChance", "1.0");
        config("spawnChanceCap", "1.0");
        Mob zombie = summon("minecraft:zombie", 4, 0, 0);
        assertTrue(CasterAttachService.isCasterMarked(zombie));
        // These three edits each tick once, so the reload has already run by the next assertion;
        // the zombie was marked before the edits and must lose both its marker and its casting
        // goal.
        config("entityBlacklist", "[\"minecraft:zombie\"]");
        config("spellBlacklist", "[\"irons_spellbooks:firebolt\"]");
        config("quickSpellIds", "[]");
        assertFalse(CasterAttachService.isCasterMarked(zombie));
        assertFalse(CasterAttachService.hasCastingGoal(zombie));
        assertTrue(SpellBlacklistService.isBlacklisted(rl("irons_spellbooks:firebolt")));
        // An empty quickSpellIds list means gust, a quick spell by default, must no longer count
        // as quick.
        assertFalse(SpellQuickListService.isQuick(rl("irons_spellbooks:gust")));
    }

    @Test
    void dataPackProfilesAreLoadedAndBrokenOnesSkipped() {
        // The profile names its school as "Fire" and its backend as "api_command"; the assertions
        // below expect them as "fire" and API_COMMAND.
        datapack("test/caster_profiles/zombies.json", "{\"id\": \"zombies\", \"matchers\": [\"minecraft:zombie\"], \"schools\": [\"Fire\"],"
                + " \"category_weights\": {\"attack\": 5}, \"spawn_chance_multiplier\": 0.5, \"force_caster\": true, \"cast_backend\": \"api_command\"}");
        // A top-level JSON array is not a profile object; the size check below expects this file
        // to be skipped without breaking the zombies profile.
        datapack("test/caster_profiles/broken.json", "[\"not an object\"]");
        run("reload");
        assertEquals(1, ProfileRegistry.getProfiles().size());
        CasterProfile profile = ProfileRegistry.findById("zombies");
        assertTrue(profile.enabled() && profile.forceCaster() && profile.matches(rl("minecraft:zombie")));
        assertEquals(java.util.Set.of("fire"), profile.schools());
        assertEquals(5, profile.weight(SpellCategory.ATTACK));
        assertEquals(0.5D, profile.spawnChanceMultiplier());
        assertEquals(CastBackendMode.API_COMMAND, profile.castBackendOverride());
        // With every data-pack profile gone, the registry is expected to fall back to a single
        // profile with the id generated_default.
        TestServer.clearDatapacks();
        assertEquals("generated_default", ProfileRegistry.getProfiles().get(0).id());
    }

    @Test
    void spellRolesComeFromDataAndSpellsWithoutOneAreNamed() {
        // Without any spell AI file, all 17 built-in definitions resolve to enabled spells.
        assertEquals(17, SpellCacheService.getResolvedEnabledSpells().size());
        // A data-pack file for the irons_spellbooks namespace defines only heal, and the next
        // assertion expects it to replace the built-in set, leaving one resolved spell.
        datapack("superior_spellcasting/spell_ai/irons_spellbooks.json", "{\"spells\": {\"irons_spellbooks:heal\": {\"role\": \"support\"}}}");
        run("reload");
        assertEquals(1, SpellCacheService.getResolvedEnabledSpells().size());
        // firebolt now has no definition, and diagnostics must name it, while heal must be absent
        // from the missing list.
        assertTrue(output("superior_spellcasting diagnostics get").contains("irons_spellbooks:firebolt"));
        assertFalse(SelectorDiagnosticsService.snapshot().missingDefinitionIds().contains(rl("irons_spellbooks:heal")));
    }

    @Test
    void spawnedMobsBecomeCastersUnlessBlacklistedAndGetTheirGoalBack() {
        config("baseSpawnChance", "1.0");
        config("spawnChanceCap", "1.0");
        Mob zombie = summon("minecraft:zombie", 4, 0, 0);
        Mob skeleton = summon("minecraft:skeleton", 0, 0, 4);
        assertTrue(CasterAttachService.isCasterMarked(zombie) && CasterAttachService.hasCastingGoal(zombie));
        // A plain new caster is expected to carry the lesser_mage effect.
        assertTrue(zombie.m_21023_(ForgeRegistries.MOB_EFFECTS.getValue(rl("superior_spellcasting:lesser_mage"))));
        assertTrue(CasterAttachService.isCasterMarked(skeleton));
        // Adding the skeleton to the blacklist tag through a data pack affects casters that
        // already exist, as checked after one tick, as well as newly summoned skeletons.
        datapack("superior_spellcasting/tags/entity_types/spellcasting_blacklist.json", "{\"values\": [\"minecraft:skeleton\"]}");
        run("reload");
        TestServer.tick(1);
        assertFalse(CasterAttachService.isCasterMarked(skeleton) || CasterAttachService.hasCastingGoal(skeleton));
        assertFalse(CasterAttachService.isCasterMarked(summon("minecraft:skeleton", 0, 0, 4)));
        // Removing the goal and posting the join event by hand simulates the entity being loaded
        // again; the mod must reattach the goal for a mob that is still marked.
        CasterAttachService.detachGoal(zombie);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(zombie, zombie.m_9236_()));
        assertTrue(CasterAttachService.hasCastingGoal(zombie));
    }

    @Test
    void aCasterWithATargetCastsOneSchoolsSpellsThroughTheLiteralCommand() {
        config("baseSpawnChance", "1.0");
        config("spawnChanceCap", "1.0");
        // Resetting diagnostics first makes the counts below cover only this test's 100 ticks.
        run("superior_spellcasting diagnostics reset");
        Mob zombie = summon("minecraft:zombie", 4, 0, 0);
        String casts = output("tick 100");
        CastDiagnosticsService.Snapshot snapshot = CastDiagnosticsService.snapshot();
        assertTrue(snapshot.successes() > 0);
        // Every attempt in those ticks must have been executed through the literal cast command,
        // the default backend.
        assertEquals(snapshot.attempts(), snapshot.executedModeCounts().get(CastBackendMode.LITERAL_CAST_COMMAND));
        // The school chosen for the mob is kept in its persistent data; its effect id is that
        // school name followed by _mage.
        String school = zombie.getPersistentData().m_128461_(SchoolEffectService.PD_ASSIGNED_SCHOOL);
        assertTrue(zombie.m_21023_(ForgeRegistries.MOB_EFFECTS.getValue(rl("superior_spellcasting:" + school + "_mage"))));
        assertTrue(SuperiorMobEffects.supportedSchools().contains(school));
        // The console text printed while ticking is searched for " casts <id> "; a spell from a
        // school other than the mob's own must never appear there.
        for (ResolvedSpellFacts facts : SpellCacheService.getResolvedEnabledSpells()) {
            assertTrue(facts.schoolPath().equals(school) || !casts.contains(" casts " + facts.id() + " "), facts.id() + " is not " + school);
        }
        // Glowing with duration 7 is reapplied every tick for 100 ticks; the effect must still be
        // present after each tick, so the mod must not strip glowing it did not add itself.
        Mob glowing = summon("minecraft:zombie", 0, 0, -4);
        for (int i = 0; i < 100; i++) {
            glowing.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 7, 0, false, false));
            TestServer.tick(1);
            assertTrue(glowing.m_21023_(MobEffects.f_19619_), "glowing from another source was removed");
        }
    }

    @Test
    void firstDeathOfEachBossRaisesProgressionOnce() {
        // Summoned 30 blocks away so it stays clear of the mobs other tests place close to the
        // origin.
        summon("irons_spellbooks:necromancer", 30, 0, 0);
        run("kill irons_spellbooks:necromancer");
        Map<String, Boolean> flags = WorldDataService.get(server()).getFirstKillFlagsSnapshot();
        assertTrue(flags.get("irons_spellbooks:necromancer"));
        int progression = WorldDataService.get(server()).getProgressionValue();
        // Each boss whose first-kill flag is true adds 2 to progression; for example, one flagged
        // boss gives a progression of 2.
        assertEquals(2 * flags.values().stream().filter(b -> b).count(), progression);
        // Killing the same boss type a second time must leave progression unchanged, because only
        // the first kill counts.
        summon("irons_spellbooks:necromancer", 30, 0, 0);
        run("kill irons_spellbooks:necromancer");
        assertEquals(progression, WorldDataService.get(server()).getProgressionValue());
    }

    @Test
    void commandsAnswerInReadableTextForOperatorsOnly() {
        // The 6.7 passed in is floored to 6 in the reply.
        assertEquals("Override set to 6\n", output("superior_spellcasting value set 6.7"));
        assertTrue(output("superior_spellcasting value get").startsWith("Effective value: 6\nOverride: 6\n"));
        // A value that is not a number makes the command return 0 instead of setting anything.
        assertEquals(0, run("superior_spellcasting value set six"));
        assertTrue(output("superior_spellcasting progression get").contains("First kill flags: irons_spellbooks:archevoker="));
        assertTrue(output("superior_spellcasting diagnostics get").contains("Requested modes: literal_cast_command="));
        Mob zombie = summon("minecraft:zombie", 40, 0, 0);
        // Issued on behalf of the zombie rather than the console, the clear must return 0 because
        // the command is limited to operators; the console's clear just below succeeds.
        assertEquals(0, server().m_129892_().m_230957_(zombie.m_20203_(), "superior_spellcasting value clear"));
        assertTrue(output("superior_spellcasting value clear").startsWith("Override cleared\n"));
    }

    @Test
    void worldDataIsSavedAndReadBackAfterARestart() {
        // The override is written before the restart, and the boss flag and progression are
        // captured, so each can be compared after the world is loaded again.
        run("superior_spellcasting value set 7");
        boolean necromancer = WorldDataService.get(server()).isBossKilled(rl("irons_spellbooks:necromancer"));
        int progression = WorldDataService.get(server()).getProgressionValue();
        TestServer.restart();
        assertTrue(WorldDataService.get(server()).isOverrideEnabled());
        assertEquals(7.0D, WorldDataService.get(server()).getOverrideValue());
        assertEquals(progression, WorldDataService.get(server()).getProgressionValue());
        assertEquals(necromancer, WorldDataService.get(server()).isBossKilled(rl("irons_spellbooks:necromancer")));
        // Clears the override, which freshWorld would otherwise leave in the saved world data for
        // later tests.
        run("superior_spellcasting value clear");
    }

    @Test
    void kubeJsBridgeReadsAndSetsTheValueOnlyWhileAServerRuns() {
        // With no server running, every bridge call must return its neutral result (0 or false)
        // instead of failing.
        TestServer.get().stop();
        assertNull(ServerLifecycleHooks.getCurrentServer());
        assertEquals(0, KubeJsBridge.setOverride(5.0D));
        assertEquals(0, KubeJsBridge.getEffectiveValue());
        assertFalse(KubeJsBridge.isOverrideEnabled());
        // Starts a new server, since get starts one whenever the last one has stopped.
        TestServer.get();
        // setOverride returns the floored effective value (3.9 gives 3), while getOverrideValue
        // keeps the raw 3.9.
        assertEquals(3, KubeJsBridge.setOverride(3.9D));
        assertEquals(3, KubeJsBridge.getEffectiveValue());
        assertEquals(3.9D, KubeJsBridge.getOverrideValue());
        KubeJsBridge.clearOverride();
        assertFalse(KubeJsBridge.isOverrideEnabled(server()));
        // Once the override is cleared, the effective value falls back to progression.
        assertEquals(KubeJsBridge.getProgressionValue(), KubeJsBridge.getEffectiveValue());
    }

    @Test
    void shieldMixinStampsOwnerAndOnlyALiveSpellbinderToken() throws Exception {
        // The handler is looked up by its exact name and parameter list and made accessible, so it
        // can be called without casting a real shield spell.
        Method handler = ShieldSpellOwnerMetadataMixin.class.getDeclaredMethod("superiorSpellcasting$stampShieldMetadata",
                Level.class, net.minecraft.world.entity.Entity.class, Level.class, int.class,
                net.minecraft.world.entity.LivingEntity.class, CastSource.class, MagicData.class);
        handler.setAccessible(true);
        // An empty anonymous subclass only provides an instance to invoke the handler on.
        ShieldSpellOwnerMetadataMixin mixin = new ShieldSpellOwnerMetadataMixin() {
        };
        ServerLevel level = server().m_129783_();
        // Runs the same checks twice: once with the spellbinder expiring 20 ticks in the future
        // (still live), and once with it expiring 1 tick in the past.
        for (long expireTick : new long[]{level.m_46467_() + 20, level.m_46467_() - 1}) {
            Mob caster = summon("minecraft:pig", 50, 0, 0);
            CompoundTag casterData = caster.getPersistentData();
            casterData.m_128359_("superior_spellcasting.spellbinder_source", "battlemage_spellbinder_siphon");
            casterData.m_128359_("superior_spellcasting.spellbinder_token", "token-1");
            casterData.m_128405_("superior_spellcasting.spellbinder_level", 4);
            // The expiry is stored as an int, so the game time used here must fit in an int for
            // the comparison to hold.
            casterData.m_128405_("superior_spellcasting.spellbinder_expire_tick", (int) expireTick);
            ShieldEntity shield = new ShieldEntity(level);
            assertTrue((boolean) handler.invoke(mixin, level, shield, level, 2, caster, CastSource.MOB, MagicData.getPlayerMagicData(caster)));
            CompoundTag tag = shield.getPersistentData();
            // An expiry equal to the current game time still counts as live, matching the >= here.
            boolean live = expireTick >= level.m_46467_();
            assertEquals(caster.m_20148_(), tag.getUUID("superior_spellcasting.shield_owner_uuid"));
            assertEquals("irons_spellbooks:shield", tag.m_128461_("superior_spellcasting.shield_spell_id"));
            // A live spellbinder raises the stamped level from the cast level 2 to its own level
            // 4; an expired one leaves 2 and stamps an empty token.
            assertEquals(live ? 4 : 2, tag.m_128451_("superior_spellcasting.shield_spell_level"));
            assertEquals(live ? "token-1" : "", tag.m_128461_("superior_spellcasting.shield_spellbinder_token"));
            // The caster's token is removed in both cases, so a single token can never be stamped
            // onto a second shield.
            assertFalse(casterData.m_128441_("superior_spellcasting.spellbinder_token"));
            assertEquals(shield, level.m_8791_(shield.m_20148_()));
        }
    }
}
