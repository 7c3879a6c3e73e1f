// Stand-in for ISB's CastType: whether a spell goes off at once, after a wind-up, or while channelled.
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    INSTANT,
    LONG,
    CONTINUOUS
}
