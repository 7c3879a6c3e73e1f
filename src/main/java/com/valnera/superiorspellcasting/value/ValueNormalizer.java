package com.valnera.superiorspellcasting.value;

import net.minecraft.util.Mth;

public final class ValueNormalizer {
    private ValueNormalizer() {
    }

    // Floors the value and clamps it to 0..10; NaN and infinities become 0
    public static int normalizeToCastingBand(double raw) {
        if (!Double.isFinite(raw)) {
            return 0;
        }

        return Mth.m_14045_((int) Math.floor(raw), 0, 10);
    }
}
