// Stand-in for ISB's SchoolType: a school of magic, known by its id irons_spellbooks:<school>.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;

public class SchoolType {
    public static final SchoolType BLOOD = new SchoolType("blood");
    public static final SchoolType ENDER = new SchoolType("ender");
    public static final SchoolType EVOCATION = new SchoolType("evocation");
    public static final SchoolType FIRE = new SchoolType("fire");
    public static final SchoolType HOLY = new SchoolType("holy");
    public static final SchoolType ICE = new SchoolType("ice");
    public static final SchoolType LIGHTNING = new SchoolType("lightning");
    public static final SchoolType NATURE = new SchoolType("nature");
    public static final SchoolType ELDRITCH = new SchoolType("eldritch");

    private final ResourceLocation id;

    private SchoolType(String name) {
        this.id = new ResourceLocation("irons_spellbooks", name);
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
