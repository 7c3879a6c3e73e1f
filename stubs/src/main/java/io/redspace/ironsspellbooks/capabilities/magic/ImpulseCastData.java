// Stand-in for ISB's ImpulseCastData: cast data holding the direction a spell is thrown in, if it has one.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

public class ImpulseCastData implements ICastDataSerializable {
    private final float x;
    private final float y;
    private final float z;
    private final boolean hasImpulse;

    public ImpulseCastData() {
        this(0.0F, 0.0F, 0.0F, false);
    }

    public ImpulseCastData(float x, float y, float z, boolean hasImpulse) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.hasImpulse = hasImpulse;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float z() {
        return z;
    }

    public boolean hasImpulse() {
        return hasImpulse;
    }
}
