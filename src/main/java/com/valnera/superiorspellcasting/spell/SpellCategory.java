/*
 * Lists the four spell roles. Each role has a lowercase config key and a default selection weight,
 * read from its matching config value on every call.
 */
package com.valnera.superiorspellcasting.spell;

import com.valnera.superiorspellcasting.config.SuperiorSpellcastingConfig;

public enum SpellCategory {
    ATTACK("attack"),
    DEFENSE("defense"),
    MOVEMENT("movement"),
    SUPPORT("support");

    private final String configKey;

    SpellCategory(String configKey) {
        this.configKey = configKey;
    }

    public String configKey() {
        return configKey;
    }

    /**
     * The switch covers all four constants, so each role reads its own config entry. A null
     * category throws instead of returning a weight.
     */
    public static int defaultWeight(SpellCategory category) {
        return switch (category) {
            case ATTACK -> SuperiorSpellcastingConfig.DEFAULT_ATTACK_WEIGHT.get();
            case DEFENSE -> SuperiorSpellcastingConfig.DEFAULT_DEFENSE_WEIGHT.get();
            case MOVEMENT -> SuperiorSpellcastingConfig.DEFAULT_MOVEMENT_WEIGHT.get();
            case SUPPORT -> SuperiorSpellcastingConfig.DEFAULT_SUPPORT_WEIGHT.get();
        };
    }
}
