/*
 * Holds two string key constants, one for an override-enabled flag and one for an override value.
 */
package com.valnera.superiorspellcasting.integration.kubejs;

public final class KubeJsKeys {
    public static final String LEGACY_OVERRIDE_ENABLED = "superior_spellcasting_override_enabled";
    public static final String LEGACY_OVERRIDE_VALUE = "superior_spellcasting_override_value";

    private KubeJsKeys() {
    }
}
