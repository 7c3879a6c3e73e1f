// Stand-in for Minecraft's Registry: only its type is used, to name the registry a tag belongs to.
package net.minecraft.core;

public interface Registry<T> {
}
