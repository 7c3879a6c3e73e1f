// Stand-in for ISB's ShieldSpell: puts a shield entity in front of the caster.
package io.redspace.ironsspellbooks.spells.evocation;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.entity.spells.shield.ShieldEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ShieldSpell extends AbstractSpell {
    private static final double DISTANCE = 1.5D;

    public ShieldSpell() {
        super("shield", SchoolType.EVOCATION, SpellRarity.COMMON, 0, 1, 10);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        ShieldEntity shield = new ShieldEntity(level);
        Vec3 look = entity.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();
        Vec3 spot = entity.m_20182_().m_82549_(forward.m_82490_(DISTANCE));
        shield.setPos(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        shield.m_146922_(entity.m_146908_());
        shield.m_146926_(entity.m_146909_());
        level.m_7967_(shield);
        announceCast(spellLevel, entity, playerMagicData);
    }
}
