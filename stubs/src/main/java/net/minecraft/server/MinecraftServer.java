// Stand-in for Minecraft's MinecraftServer: its one level (the overworld), its commands, and tasks queued for the next tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path worldDir) {
        this.overworld = new ServerLevel(this, worldDir.resolve("data"));
    }

    public ServerLevel m_129783_() { // overworld
        return overworld;
    }

    /**
     * Only the overworld exists here, while Minecraft also has the Nether and the End.
     */
    public Iterable<ServerLevel> m_129785_() { // getAllLevels
        return List.of(overworld);
    }

    public Commands m_129892_() { // getCommands
        return commands;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        overworld.tick();
    }

    public void saveAll() {
        overworld.m_8895_().save();
    }
}
