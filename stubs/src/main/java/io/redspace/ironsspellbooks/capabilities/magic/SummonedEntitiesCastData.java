// Stand-in for ISB's SummonedEntitiesCastData: the cast data kind of summoning spells (it holds no target).
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

public class SummonedEntitiesCastData implements ICastDataSerializable {
    public SummonedEntitiesCastData() {
    }
}
