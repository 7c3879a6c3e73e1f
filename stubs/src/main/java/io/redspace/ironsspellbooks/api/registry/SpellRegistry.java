// Stand-in for ISB's SpellRegistry: the spells the stand-in registers (a spread of Iron's spell ids), by id.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.capabilities.magic.ImpulseCastData;
import io.redspace.ironsspellbooks.capabilities.magic.MultiTargetEntityCastData;
import io.redspace.ironsspellbooks.capabilities.magic.SummonedEntitiesCastData;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.spells.BasicSpell;
import io.redspace.ironsspellbooks.spells.EntityCastData;
import io.redspace.ironsspellbooks.spells.TargetAreaCastData;
import io.redspace.ironsspellbooks.spells.TargetedTargetAreaCastData;
import io.redspace.ironsspellbooks.spells.evocation.ShieldSpell;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SpellRegistry {
    // Registered once, when the class is first loaded.
    private static final Map<String, AbstractSpell> SPELLS = new LinkedHashMap<>();

    static {
        register(new BasicSpell("blood_slash", SchoolType.BLOOD, SpellRarity.COMMON, 0, EntityCastData::new));
        register(new BasicSpell("magic_missile", SchoolType.ENDER, SpellRarity.COMMON, 0, TargetEntityCastData::new));
        register(new BasicSpell("teleport", SchoolType.ENDER, SpellRarity.UNCOMMON, 0, TargetAreaCastData::new));
        register(new BasicSpell("black_hole", SchoolType.ENDER, SpellRarity.LEGENDARY, 40, TargetAreaCastData::new));
        register(new BasicSpell("firecracker", SchoolType.EVOCATION, SpellRarity.COMMON, 0, ImpulseCastData::new));
        register(new BasicSpell("gust", SchoolType.EVOCATION, SpellRarity.COMMON, 0, ImpulseCastData::new));
        register(new ShieldSpell());
        register(new BasicSpell("summon_vex", SchoolType.EVOCATION, SpellRarity.UNCOMMON, 20, SummonedEntitiesCastData::new));
        register(new BasicSpell("firebolt", SchoolType.FIRE, SpellRarity.COMMON, 0, TargetEntityCastData::new));
        register(new BasicSpell("fireball", SchoolType.FIRE, SpellRarity.EPIC, 20, TargetAreaCastData::new));
        register(new BasicSpell("heal", SchoolType.HOLY, SpellRarity.COMMON, 10, null));
        register(new BasicSpell("guiding_bolt", SchoolType.HOLY, SpellRarity.COMMON, 0, TargetEntityCastData::new));
        register(new BasicSpell("ray_of_frost", SchoolType.ICE, SpellRarity.COMMON, 0, TargetEntityCastData::new));
        register(new BasicSpell("ball_lightning", SchoolType.LIGHTNING, SpellRarity.COMMON, 0, ImpulseCastData::new));
        register(new BasicSpell("lightning_bolt", SchoolType.LIGHTNING, SpellRarity.RARE, 10, TargetAreaCastData::new));
        register(new BasicSpell("poison_arrow", SchoolType.NATURE, SpellRarity.COMMON, 0, MultiTargetEntityCastData::new));
        register(new BasicSpell("eldritch_blast", SchoolType.ELDRITCH, SpellRarity.COMMON, 0, TargetedTargetAreaCastData::new));
    }

    private SpellRegistry() {
    }

    private static void register(AbstractSpell spell) {
        SPELLS.put(spell.getSpellId(), spell);
    }

    public static List<AbstractSpell> getEnabledSpells() {
        // Returns every spell registered here, since no spell can be disabled in this stub; ISB's
        // version keeps only spells enabled in its config.
        return List.copyOf(SPELLS.values());
    }

    // The spell with this "namespace:path" id, or null.
    public static AbstractSpell getSpell(String spellId) {
        // An unknown id gives null in this stub; ISB returns its empty "none" spell instead.
        return SPELLS.get(spellId);
    }
}
