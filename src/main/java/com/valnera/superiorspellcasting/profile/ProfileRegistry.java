/*
 * Keeps the current profiles as an immutable snapshot in a volatile field; every reload replaces
 * the whole list at once. The list is empty until the first reload.
 */
package com.valnera.superiorspellcasting.profile;

import java.util.ArrayList;
import java.util.List;

public final class ProfileRegistry {
    private static volatile List<CasterProfile> profiles = List.of();

    private ProfileRegistry() {
    }

    public static void setProfiles(List<CasterProfile> newProfiles) {
        profiles = List.copyOf(newProfiles);
    }

    public static List<CasterProfile> getProfiles() {
        return profiles;
    }

    /**
     * Scans the list in order, so with duplicate ids the first one wins. A null id returns null.
     */
    public static CasterProfile findById(String id) {
        if (id == null) {
            return null;
        }
        for (CasterProfile p : profiles) {
            if (id.equals(p.id())) {
                return p;
            }
        }
        return null;
    }

    public static boolean isEmpty() {
        return profiles.isEmpty();
    }

    /**
     * Returns a detached ArrayList; changing it has no effect until it is passed to setProfiles.
     */
    public static List<CasterProfile> mutableCopy() {
        return new ArrayList<>(profiles);
    }
}
