/*
 * Saves a MagicData's additional cast data when created and puts it back when closed, so cast data
 * written for a trial check does not persist. A captured null is restored by resetting the data.
 * The static helper separately makes the stored cast data match a spell's expected empty type.
 */
package com.valnera.superiorspellcasting.cast;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ICastData;

public final class MagicDataStateGuard implements AutoCloseable {
    private final MagicData magicData;
    private final ICastData previousAdditionalCastData;

    private MagicDataStateGuard(MagicData magicData) {
        this.magicData = magicData;
        this.previousAdditionalCastData = magicData == null ? null : magicData.getAdditionalCastData();
    }

    public static MagicDataStateGuard capture(MagicData magicData) {
        return new MagicDataStateGuard(magicData);
    }

    /**
     * Null expected data resets the stored data. Otherwise the stored data is replaced with the
     * spell's empty data only when it is missing or of a different exact class, so existing data
     * of the same class keeps its values.
     */
    public static void ensureCastDataTypeForSpell(MagicData magicData, AbstractSpell spell) {
        if (magicData == null || spell == null) {
            return;
        }
        try {
            ICastData expected = spell.getEmptyCastData();
            ICastData current = magicData.getAdditionalCastData();
            if (expected == null) {
                magicData.resetAdditionalCastData();
                return;
            }
            if (current == null || !current.getClass().equals(expected.getClass())) {
                magicData.resetAdditionalCastData();
                magicData.setAdditionalCastData(expected);
            }
        } catch (Exception ignored) {
            // Defensive: avoid crashing the cast flow.
        }
    }

    public void restore() {
        if (magicData == null) {
            return;
        }
        try {
            if (previousAdditionalCastData == null) {
                magicData.resetAdditionalCastData();
            } else {
                magicData.setAdditionalCastData(previousAdditionalCastData);
            }
        } catch (Exception ignored) {
            // Defensive: data restoration should never break gameplay flow.
        }
    }

    @Override
    public void close() {
        restore();
    }
}
