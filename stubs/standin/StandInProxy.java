/*
 * Stand-in for the Velocity proxy itself, not part of GateCheckMC: it loads the plugin that
 * velocity-plugin.json names, gives it a console on standard input and lets players join.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.EventTask;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerPreConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class StandInProxy implements ProxyServer, CommandManager, EventManager, Scheduler {

    private final Path pluginsDirectory;
    private final PrintStream out;
    private final Map<String, SimpleCommand> commands = new ConcurrentHashMap<>();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        final Thread thread = new Thread(task, "stand-in scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final CommandSource console = new CommandSource() {
        @Override
        public void sendMessage(final Component message) {
            out.println(plain(message));
        }
    };

    public StandInProxy(final Path pluginsDirectory, final PrintStream out) {
        this.pluginsDirectory = pluginsDirectory;
        this.out = out;
    }

    /**
     * Starts the proxy with plugins/ in the working directory and runs console lines until end
     */
    public static void main(final String[] args) throws Exception {
        final StandInProxy proxy = new StandInProxy(Path.of("plugins"), System.out);
        proxy.start();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Console: gatecheckmc <args>, join <name> <ip>, as <name> <command line>, end");
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!proxy.handle(line)) {
                    return;
                }
            } catch (final Exception e) {
                System.out.println("Could not run '" + line + "': " + e);
            }
        }
    }

    /**
     * Creates the plugin that velocity-plugin.json names, registers it and fires ProxyInitializeEvent
     */
    public void start() throws IOException, ReflectiveOperationException {
        final JsonObject description;
        try (Reader reader = new InputStreamReader(
                StandInProxy.class.getResourceAsStream("/velocity-plugin.json"), StandardCharsets.UTF_8)) {
            description = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final String id = description.get("id").getAsString();
        final Class<?> main = Class.forName(description.get("main").getAsString());
        final Object plugin = Guice.createInjector(binder -> {
            binder.bind(ComponentLogger.class).toInstance(ComponentLogger.logger(id));
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(pluginsDirectory.resolve(id));
        }).getInstance(main);
        register(plugin, plugin);
        fire(new ProxyInitializeEvent());
    }

    /**
     * Runs one console line; returns false when the console should stop
     */
    public boolean handle(final String line) throws IOException, ReflectiveOperationException {
        final String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "end" -> {
                return false;
            }
            // A join fires only ServerPreConnectEvent, whereas Velocity fires its login events
            // (PreLoginEvent, LoginEvent, PostLoginEvent) before a player connects to a server.
            case "join" -> {
                final Player player = new StandInPlayer(words[1], new InetSocketAddress(InetAddress.getByName(words[2]), 25565));
                players.put(words[1].toLowerCase(Locale.ROOT), player);
                final ServerPreConnectEvent event = new ServerPreConnectEvent(player);
                fire(event);
                if (event.getResult().isAllowed()) {
                    out.println(words[1] + " connected to a server");
                }
            }
            case "as" -> dispatch(getPlayer(words[1]).orElseThrow(), Arrays.copyOfRange(words, 2, words.length));
            default -> dispatch(console, words);
        }
        return true;
    }

    private void dispatch(final CommandSource source, final String[] words) {
        final SimpleCommand command = commands.get(words[0].replaceFirst("^/", ""));
        if (command == null) {
            out.println("Unknown command: " + words[0]);
            return;
        }
        final SimpleCommand.Invocation invocation = new SimpleCommand.Invocation(source, Arrays.copyOfRange(words, 1, words.length));
        if (command.hasPermission(invocation)) {
            command.execute(invocation);
        }
    }

    /**
     * Calls each registered listener's Subscribe methods that take this event, non-public ones too,
     * and waits for each EventTask that one returns
     */
    private void fire(final Object event) throws ReflectiveOperationException {
        // Listeners run one after another on the caller's thread, and each returned EventTask is
        // awaited, so handle returns only after the plugin decides. Velocity's fire instead hands
        // back a CompletableFuture and runs handlers on its own threads.
        for (final Object listener : listeners) {
            for (final Method method : listener.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.setAccessible(true);
                    if (method.invoke(listener, event) instanceof EventTask task) {
                        task.await();
                    }
                }
            }
        }
    }

    private static String plain(final Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public EventManager getEventManager() {
        return this;
    }

    @Override
    public Scheduler getScheduler() {
        return this;
    }

    @Override
    public Optional<Player> getPlayer(final String username) {
        return Optional.ofNullable(players.get(username.toLowerCase(Locale.ROOT)));
    }

    @Override
    public void register(final String alias, final SimpleCommand command) {
        commands.put(alias, command);
    }

    @Override
    public void register(final Object plugin, final Object listener) {
        listeners.add(listener);
    }

    @Override
    public TaskBuilder buildTask(final Object plugin, final Runnable task) {
        return new TaskBuilder() {
            private long delay;
            private TimeUnit unit = TimeUnit.SECONDS;

            @Override
            public TaskBuilder delay(final long time, final TimeUnit timeUnit) {
                this.delay = time;
                this.unit = timeUnit;
                return this;
            }

            @Override
            public void schedule() {
                executor.schedule(task, delay, unit);
            }
        };
    }

    private final class StandInPlayer implements Player {

        private final String username;
        private final InetSocketAddress remoteAddress;

        StandInPlayer(final String username, final InetSocketAddress remoteAddress) {
            this.username = username;
            this.remoteAddress = remoteAddress;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public InetSocketAddress getRemoteAddress() {
            return remoteAddress;
        }

        @Override
        public void disconnect(final Component reason) {
            players.remove(username.toLowerCase(Locale.ROOT), this);
            out.println(username + " disconnected: " + plain(reason));
        }

        @Override
        public void sendMessage(final Component message) {
            out.println("[" + username + "] " + plain(message));
        }
    }
}
