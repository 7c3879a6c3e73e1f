// Stand-in for ISB's EntityRegistry: the entity types of Iron's bosses and of the shield, registered once when the class loads.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.spells.shield.ShieldEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;

/**
 * Holds plain EntityType fields, while ISB holds RegistryObjects filled by a DeferredRegister.
 */
public final class EntityRegistry {
    public static final EntityType<AbstractSpellCastingMob> NECROMANCER =
            EntityType.register("irons_spellbooks:necromancer", AbstractSpellCastingMob::new, true);
    public static final EntityType<AbstractSpellCastingMob> ARCHEVOKER =
            EntityType.register("irons_spellbooks:archevoker", AbstractSpellCastingMob::new, true);
    public static final EntityType<AbstractSpellCastingMob> DEAD_KING =
            EntityType.register("irons_spellbooks:dead_king", AbstractSpellCastingMob::new, true);
    public static final EntityType<AbstractSpellCastingMob> FIRE_BOSS =
            EntityType.register("irons_spellbooks:fire_boss", AbstractSpellCastingMob::new, true);
    public static final EntityType<Monster> ICE_SPIDER =
            EntityType.register("irons_spellbooks:ice_spider", Monster::new, true);
    public static final EntityType<ShieldEntity> SHIELD =
            EntityType.register("irons_spellbooks:shield", ShieldEntity::new, false);

    private EntityRegistry() {
    }

    // Loads the class, which registers the types above; later calls do nothing.
    public static void init() {
    }
}
