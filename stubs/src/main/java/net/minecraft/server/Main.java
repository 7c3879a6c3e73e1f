// Stand-in for the host: a Forge 1.20.1 dedicated server that loads the mods on the classpath, starts a world and runs console commands.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.BusImpl;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Main {
    private static final Logger LOGGER = LogManager.getLogger("Server");
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();

    private final Path dir;
    private final MinecraftServer server;
    private final CommandSourceStack console;
    private boolean stopped;

    public static void main(String[] args) throws IOException {
        Main main = start(Path.of(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // No tick loop runs, so the world advances only through the tick command, while
        // Minecraft's dedicated server ticks on its own twenty times a second.
        for (String line; !main.stopped && (line = in.readLine()) != null; ) {
            main.run(line);
        }
        main.stop();
    }

    // Loads the mods once per JVM, then starts the world in dir/world with config from dir/config.
    public static synchronized Main start(Path dir) {
        if (MOD_BUSES.isEmpty()) {
            loadMods(dir.resolve("config"));
        }
        return new Main(dir);
    }

    private Main(Path dir) {
        this.dir = dir;
        this.server = new MinecraftServer(dir.resolve("world"));
        this.console = new CommandSourceStack(server, 4, false);
        ServerLifecycleHooks.setCurrentServer(server);
        CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().getDispatcher();
        registerCommands(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        reloadData();
        ServerLevel level = server.m_129783_();
        // A player named Player is added at start, while Minecraft's dedicated server starts with
        // no players.
        Player player = new Player(level, "Player");
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, level));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOGGER.info("Server started in {}", dir.toAbsolutePath().normalize());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean isStopped() {
        return stopped;
    }

    // Runs one console line as the console; returns the command's result (0 when it failed).
    public int run(String line) {
        return line.isBlank() ? 0 : server.m_129892_().m_230957_(console, line.trim());
    }

    public void stop() {
        if (!stopped) {
            stopped = true;
            server.saveAll();
            if (ServerLifecycleHooks.getCurrentServer() == server) {
                ServerLifecycleHooks.setCurrentServer(null);
            }
            LOGGER.info("Server stopped, world saved");
        }
    }

    // Forge's part: finds every mod (a classpath root with META-INF/mods.toml), constructs its @Mod class,
    // subscribes its @Mod.EventBusSubscriber classes, registers its deferred entries, loads its config and runs common setup.
    private static void loadMods(Path configDir) {
        // Minecraft's own registrations come first: its entity types and effects.
        EntityType.ZOMBIE.isHostile();
        MobEffects.f_19619_.getColor();
        Map<String, List<Class<?>>> subscribers = new HashMap<>();
        Map<String, Class<?>> mods = new LinkedHashMap<>();
        // Mods are constructed in the order their @Mod classes are found, by root and then sorted
        // class path, not in the dependency order Forge takes from mods.toml.
        for (Path toml : ResourceManager.classpathRoots("META-INF/mods.toml")) {
            Path root = toml.getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    Class<?> cls = Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader());
                    if (cls.isAnnotationPresent(Mod.class)) {
                        mods.put(cls.getAnnotation(Mod.class).value(), cls);
                    }
                    if (cls.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                        subscribers.computeIfAbsent(cls.getAnnotation(Mod.EventBusSubscriber.class).modid(), k -> new ArrayList<>()).add(cls);
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Could not scan mod classes in " + root, e);
            }
        }
        mods.forEach((modId, cls) -> {
            IEventBus bus = new BusImpl();
            MOD_BUSES.put(modId, bus);
            ModList.get().addLoaded(modId);
            ModLoadingContext.get().setActiveMod(modId, bus);
            try {
                cls.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + modId, e);
            }
            for (Class<?> subscriber : subscribers.getOrDefault(modId, List.of())) {
                boolean modBus = subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD;
                (modBus ? bus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
            ModLoadingContext.get().setActiveMod(null, null);
            // One RegisterEvent is posted per mod bus here, while Forge posts one for each
            // registry.
            bus.post(new RegisterEvent());
            ConfigTracker.INSTANCE.loadConfigs(configDir, bus);
        });
        // Each mod's queued work runs right after its own setup event, while Forge runs setup for
        // all mods first, in parallel, and the queued work afterwards.
        MOD_BUSES.values().forEach(bus -> {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            bus.post(setup);
            setup.runQueuedWork();
        });
    }

    // Minecraft's part on (re)load: the reload listeners read the data packs, then the entity type tags are bound.
    private void reloadData() {
        ResourceManager manager = ResourceManager.forWorld(dir.resolve("world"));
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reload(manager);
        }
        Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> tag : manager.listAll("tags/entity_types")) {
            Set<ResourceLocation> members = tags.computeIfAbsent(tag.getKey(), k -> new HashSet<>());
            // Each value is read as a plain id, and files of one tag from all packs are merged, so
            // the replace flag is ignored; #tag references and optional entries fail here, unlike
            // Minecraft.
            tag.getValue().getAsJsonObject().getAsJsonArray("values").forEach(v -> members.add(new ResourceLocation(v.getAsString())));
        }
        EntityType.bindTags(tags);
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
    }

    public void tick() {
        server.tickServer();
        ConfigTracker.INSTANCE.checkForChanges();
    }

    private void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Without coordinates the entity appears at 0 0 0, while Minecraft's summon uses the
        // source's position, which for the console is the world spawn.
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", StringArgumentType.word())
                        .executes(ctx -> summon(ctx, 0, 0, 0))
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg())
                                .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg())
                                        .then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> summon(ctx, DoubleArgumentType.getDouble(ctx, "x"),
                                                        DoubleArgumentType.getDouble(ctx, "y"), DoubleArgumentType.getDouble(ctx, "z"))))))));
        dispatcher.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", StringArgumentType.word()).executes(this::kill)));
        dispatcher.register(Commands.m_82127_("tick").requires(s -> s.m_6761_(2))
                .executes(ctx -> tick(ctx, 1))
                .then(Commands.m_82129_("n", IntegerArgumentType.integer(1)).executes(ctx -> tick(ctx, IntegerArgumentType.getInteger(ctx, "n")))));
        dispatcher.register(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ctx -> {
            reloadData();
            ctx.getSource().m_288197_(() -> Component.literal("Reloaded data packs and tags"), true);
            return 1;
        }));
        dispatcher.register(Commands.m_82127_("entities").requires(s -> s.m_6761_(2)).executes(this::listEntities));
        dispatcher.register(Commands.m_82127_("stop").requires(s -> s.m_6761_(4)).executes(ctx -> {
            stop();
            return 1;
        }));
    }

    private int summon(CommandContext<CommandSourceStack> ctx, double x, double y, double z) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "entity");
        ResourceLocation typeId = ResourceLocation.m_135820_(id);
        EntityType<?> type = typeId == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(typeId);
        ServerLevel level = server.m_129783_();
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) {
            throw new CommandSyntaxException("Unable to summon entity: " + id);
        }
        entity.setPos(x, y, z);
        if (entity instanceof Mob mob) {
            MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob));
        }
        level.m_7967_(entity);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level));
        ctx.getSource().m_288197_(() -> Component.literal("Summoned " + typeId + " " + entity.m_20148_() + " at " + entity.m_20182_()), true);
        return 1;
    }

    /**
     * The target is one word, a UUID or else an entity type id, while Minecraft's kill takes an
     * entity selector; players are skipped, and a living target gets health 0, a LivingDeathEvent
     * and an immediate discard instead of going through damage and death.
     */
    private int kill(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String target = StringArgumentType.getString(ctx, "target");
        UUID uuid = parseUuid(target);
        ResourceLocation typeId = ResourceLocation.m_135820_(target);
        List<Entity> killed = new ArrayList<>();
        for (Entity e : server.m_129783_().m_8583_()) {
            boolean hit = uuid != null ? e.m_20148_().equals(uuid) : ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).equals(typeId);
            if (hit && !(e instanceof Player)) {
                if (e instanceof LivingEntity living) {
                    living.setHealth(0.0F);
                    MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(living));
                }
                e.discard();
                killed.add(e);
            }
        }
        if (killed.isEmpty()) {
            throw new CommandSyntaxException("No entity was found: " + target);
        }
        ctx.getSource().m_288197_(() -> Component.literal("Killed " + killed.size() + " entities"), true);
        return killed.size();
    }

    private static UUID parseUuid(String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private int tick(CommandContext<CommandSourceStack> ctx, int n) {
        for (int i = 0; i < n && !stopped; i++) {
            tick();
        }
        ctx.getSource().m_288197_(() -> Component.literal("Ran " + n + " ticks"), false);
        return n;
    }

    private int listEntities(CommandContext<CommandSourceStack> ctx) {
        int count = 0;
        for (Entity e : server.m_129783_().m_8583_()) {
            StringBuilder line = new StringBuilder().append(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))
                    .append(' ').append(e.m_20148_()).append(" at ").append(e.m_20182_());
            if (e instanceof LivingEntity living) {
                line.append(" health ").append(living.m_21223_()).append(" effects ").append(living.getActiveEffectsMap().values());
            }
            line.append(" data ").append(e.getPersistentData());
            ctx.getSource().m_288197_(() -> Component.literal(line.toString()), false);
            count++;
        }
        return count;
    }
}
