// Stand-in for ISB's ICastData: the extra data (target, area, direction...) a spell takes from the caster's MagicData.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
}
