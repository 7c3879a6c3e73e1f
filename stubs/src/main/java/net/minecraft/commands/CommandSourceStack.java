// Stand-in for Minecraft's CommandSourceStack: who runs a command (the console, or an entity), with a permission level; prints what it is told unless its output is suppressed.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, int permission, boolean silent) {
        this.server = server;
        this.permission = permission;
        this.silent = silent;
    }

    public MinecraftServer m_81377_() { // getServer
        return server;
    }

    public boolean m_6761_(int level) { // hasPermission
        return permission >= level;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcast) { // sendSuccess
        print(message.get());
    }

    public void sendFailure(Component message) {
        print(message);
    }

    private void print(Component message) {
        if (!silent) {
            System.out.println(message.getString());
        }
    }

    public CommandSourceStack m_81324_() { // withSuppressedOutput
        return new CommandSourceStack(server, permission, true);
    }

    public CommandSourceStack m_81325_(int level) { // withPermission
        return new CommandSourceStack(server, level, silent);
    }
}
