// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload listeners; this host profiles nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
