/*
 * Kinds of target a cast can be aimed at.
 */
package com.valnera.superiorspellcasting.cast;

public enum CastContextType {
    ENEMY,
    SELF,
    ALLY,
    POSITION
}
