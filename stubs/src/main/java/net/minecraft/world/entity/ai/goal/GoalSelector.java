// Stand-in for Minecraft's GoalSelector: each tick stops goals that can't continue, starts goals that can be used, ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { // addGoal
        goals.add(new WrappedGoal(priority, goal));
    }

    public void m_25363_(Goal goal) { // removeGoal
        goals.removeIf(w -> {
            if (w.m_26015_() != goal) {
                return false;
            }
            if (w.running) {
                goal.m_8041_();
            }
            return true;
        });
    }

    public Set<WrappedGoal> m_148105_() { // getAvailableGoals
        return goals;
    }

    public void tick() {
        List<WrappedGoal> ordered = new ArrayList<>(goals);
        ordered.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : ordered) {
            if (w.running && !w.m_26015_().m_8045_()) {
                w.running = false;
                w.m_26015_().m_8041_();
            }
        }
        // Goals take no control flags here, so every goal that m_8036_ accepts starts, whatever
        // its priority, where in the game goals sharing a flag run one at a time by priority.
        for (WrappedGoal w : ordered) {
            if (!w.running && goals.contains(w) && w.m_26015_().m_8036_()) {
                w.running = true;
                w.m_26015_().m_8056_();
            }
        }
        for (WrappedGoal w : ordered) {
            if (w.running) {
                w.m_26015_().m_8037_();
            }
        }
    }
}
