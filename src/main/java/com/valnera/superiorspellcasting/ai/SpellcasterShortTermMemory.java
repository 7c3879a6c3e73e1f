/*
 * Keeps a short, tick-stamped memory of one caster's recent spell outcomes to steer its next
 * choices. Successes feed two newest-first deques, one of spell ids and one of categories, which
 * cut the selection weight of options picked again soon. Failures are stored as fingerprint
 * strings that block a retry of the same spell against the same target for a while. Each public
 * method except the early-return paths first prunes entries past their age window. The record
 * methods then cap each deque by size, and pruning from the tail assumes callers pass ticks that
 * do not decrease.
 */
package com.valnera.superiorspellcasting.ai;

import com.valnera.superiorspellcasting.cast.CastContext;
import com.valnera.superiorspellcasting.spell.SpellCategory;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class SpellcasterShortTermMemory {
    /**
     * An entry leaves when its deque goes over its size cap or when its age goes past the window.
     * At 20 ticks per second the windows are 10, 4 and 6 seconds.
     */
    private static final int RECENT_SUCCESS_CAPACITY = 6;
    private static final int RECENT_FAILURE_CAPACITY = 12;
    private static final int RECENT_CATEGORY_CAPACITY = 4;
    private static final int SUCCESS_WINDOW_TICKS = 200;
    private static final int FAILURE_LOCKOUT_TICKS = 80;
    private static final int CATEGORY_WINDOW_TICKS = 120;

    private final Deque<TimedSpellId> recentSuccessfulSpells = new ArrayDeque<>();
    private final Deque<TimedFailureFingerprint> recentFailedContexts = new ArrayDeque<>();
    private final Deque<TimedCategory> recentCategories = new ArrayDeque<>();

    /**
     * For a null category or a non-positive weight, this returns the weight unchanged without
     * pruning. The category deque holds at most 4 entries, so the match count tops out at 4.
     */
    public int adjustCategoryWeight(SpellCategory category, int baseWeight, int currentTick) {
        if (category == null || baseWeight <= 0) {
            return baseWeight;
        }
        prune(currentTick);

        int recentMatches = 0;
        for (TimedCategory entry : this.recentCategories) {
            if (entry.category == category) {
                recentMatches++;
            }
        }
        if (recentMatches <= 0) {
            return baseWeight;
        }

        // Halve the weight per recent use, down to at most an eighth
        int divisor = 1 << Math.min(3, recentMatches);
        // Example: a base of 10 with two recent matches gives a divisor of 4 and returns 2. The
        // floor of 1 keeps a base of 3 with divisor 8 from dropping to 0, so a positive weight
        // never reaches zero.
        return Math.max(1, baseWeight / divisor);
    }

    /**
     * This works the same as the category adjustment, but counts only successful casts of this
     * exact id from the last 200 ticks. The count can reach 6, though the shift stops at 3.
     */
    public int adjustSpellWeight(ResourceLocation spellId, int baseWeight, int currentTick) {
        if (spellId == null || baseWeight <= 0) {
            return baseWeight;
        }
        prune(currentTick);

        int recentMatches = 0;
        for (TimedSpellId entry : this.recentSuccessfulSpells) {
            if (spellId.equals(entry.spellId)) {
                recentMatches++;
            }
        }
        if (recentMatches <= 0) {
            return baseWeight;
        }

        // Halve the weight per recent use, down to at most an eighth
        int divisor = 1 << Math.min(3, recentMatches);
        return Math.max(1, baseWeight / divisor);
    }

    /**
     * This returns true only when a fingerprint identical to a failure from the last 80 ticks is
     * found.
     */
    public boolean isFailedContextLockedOut(ResourceLocation spellId, CastContext context, int currentTick) {
        if (spellId == null || context == null) {
            return false;
        }
        prune(currentTick);
        String fingerprint = fingerprint(spellId, context);
        for (TimedFailureFingerprint entry : this.recentFailedContexts) {
            if (entry.fingerprint.equals(fingerprint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null id or a null category is skipped on its own, so the other one is still recorded. A
     * success does not clear earlier failure fingerprints.
     */
    public void recordSuccess(ResourceLocation spellId, SpellCategory category, int currentTick) {
        prune(currentTick);
        if (spellId != null) {
            this.recentSuccessfulSpells.addFirst(new TimedSpellId(spellId, currentTick));
            trim(this.recentSuccessfulSpells, RECENT_SUCCESS_CAPACITY);
        }
        if (category != null) {
            this.recentCategories.addFirst(new TimedCategory(category, currentTick));
            trim(this.recentCategories, RECENT_CATEGORY_CAPACITY);
        }
    }

    public void recordFailure(ResourceLocation spellId, CastContext context, int currentTick) {
        if (spellId == null || context == null) {
            return;
        }
        prune(currentTick);
        // Adding at the head keeps the newest entry first, which the tail-side pruning and
        // trimming rely on.
        this.recentFailedContexts.addFirst(new TimedFailureFingerprint(fingerprint(spellId, context), currentTick));
        trim(this.recentFailedContexts, RECENT_FAILURE_CAPACITY);
    }

    private void prune(int currentTick) {
        pruneSpellIds(currentTick);
        pruneFailureFingerprints(currentTick);
        pruneCategories(currentTick);
    }

    // Entries are kept newest-first, so expired ones are dropped from the tail
    private void pruneSpellIds(int currentTick) {
        var iterator = this.recentSuccessfulSpells.descendingIterator();
        while (iterator.hasNext()) {
            TimedSpellId entry = iterator.next();
            // An entry exactly at the window age is kept. The first entry still inside the window
            // ends the scan, because every entry ahead of it is newer.
            if (currentTick - entry.tick <= SUCCESS_WINDOW_TICKS) {
                break;
            }
            iterator.remove();
        }
    }

    private void pruneFailureFingerprints(int currentTick) {
        var iterator = this.recentFailedContexts.descendingIterator();
        while (iterator.hasNext()) {
            TimedFailureFingerprint entry = iterator.next();
            if (currentTick - entry.tick <= FAILURE_LOCKOUT_TICKS) {
                break;
            }
            iterator.remove();
        }
    }

    private void pruneCategories(int currentTick) {
        var iterator = this.recentCategories.descendingIterator();
        while (iterator.hasNext()) {
            TimedCategory entry = iterator.next();
            if (currentTick - entry.tick <= CATEGORY_WINDOW_TICKS) {
                break;
            }
            iterator.remove();
        }
    }

    /**
     * The tail holds the oldest entries, so going over the cap evicts the oldest first.
     */
    private static <T> void trim(Deque<T> deque, int maxSize) {
        while (deque.size() > maxSize) {
            deque.removeLast();
        }
    }

    /**
     * The key is the spell id and cast type, plus the target UUID or else the converted position
     * coordinates. An entity target wins when both are present. With no target, all casts of that
     * spell and type share one lockout.
     */
    private static String fingerprint(ResourceLocation spellId, CastContext context) {
        StringBuilder builder = new StringBuilder(spellId.toString())
                .append('|')
                .append(context.type().name());
        if (context.hasEntityTarget() && context.targetUuid() != null) {
            builder.append('|').append(context.targetUuid());
        } else if (context.hasPositionTarget() && context.targetPosition() != null) {
            builder.append('|')
                    .append(Mth.m_14107_(context.targetPosition().f_82479_))
                    .append(',')
                    .append(Mth.m_14107_(context.targetPosition().f_82480_))
                    .append(',')
                    .append(Mth.m_14107_(context.targetPosition().f_82481_));
        }
        return builder.toString();
    }

    /**
     * The tick stored with each value is the only thing pruning compares.
     */
    private record TimedSpellId(ResourceLocation spellId, int tick) {
    }

    private record TimedFailureFingerprint(String fingerprint, int tick) {
    }

    private record TimedCategory(SpellCategory category, int tick) {
    }
}
