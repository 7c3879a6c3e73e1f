/*
 * Returns the first enabled profile, in registry order, whose matchers accept the entity id, or
 * null when none does.
 */
package com.valnera.superiorspellcasting.profile;

import net.minecraft.resources.ResourceLocation;

public final class ProfileMatcher {
    private ProfileMatcher() {
    }

    public static CasterProfile match(ResourceLocation entityId) {
        for (CasterProfile profile : ProfileRegistry.getProfiles()) {
            if (!profile.enabled()) {
                continue;
            }
            if (profile.matches(entityId)) {
                return profile;
            }
        }
        return null;
    }
}
