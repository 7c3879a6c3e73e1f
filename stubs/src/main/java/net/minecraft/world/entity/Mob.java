// Stand-in for Minecraft's Mob: a living entity with goals, a target and a look control; hostile ones target the nearest player within 16 blocks.
package net.minecraft.world.entity;

import java.util.Comparator;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (m_6095_().isHostile()) {
            target = m_9236_().m_6443_(Player.class, m_20191_().m_82400_(16.0D), p -> p.m_6084_() && m_20280_(p) <= 256.0D)
                    .stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
        }
        f_21345_.tick();
        lookControl.tick();
    }

    public LivingEntity m_5448_() { // getTarget
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LookControl m_21563_() { // getLookControl
        return lookControl;
    }
}
