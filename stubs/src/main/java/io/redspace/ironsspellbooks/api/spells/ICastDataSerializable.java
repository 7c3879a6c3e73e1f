// Stand-in for ISB's ICastDataSerializable: the cast data a spell declares as its kind (its empty cast data).
package io.redspace.ironsspellbooks.api.spells;

public interface ICastDataSerializable extends ICastData {
}
