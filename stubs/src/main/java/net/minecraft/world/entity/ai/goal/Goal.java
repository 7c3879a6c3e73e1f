// Stand-in for Minecraft's Goal: a behaviour that a GoalSelector starts, ticks and stops.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    public abstract boolean m_8036_(); // canUse

    public boolean m_8045_() { // canContinueToUse
        return m_8036_();
    }

    public void m_8056_() { // start
    }

    public void m_8041_() { // stop
    }

    public void m_8037_() { // tick
    }

    /**
     * Flags are dropped here; Minecraft's Goal keeps them for getFlags.
     */
    public void m_7021_(EnumSet<Flag> flags) { // setFlags: no other goals here to conflict with
    }
}
