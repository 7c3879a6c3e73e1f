// Stand-in for ISB's CastSource: where a cast comes from (a mob casting by itself, or the cast command).
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    MOB,
    COMMAND
}
