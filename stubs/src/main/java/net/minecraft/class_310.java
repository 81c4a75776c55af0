// Stand-in for Minecraft's MinecraftClient (class_310): the per-player client state, its task queue and its screen.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

public class class_310 {
    private static class_310 instance;

    public volatile class_746 field_1724;
    public volatile class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329();
    public volatile class_437 field_1755;

    public final class_7594 messageHandler = new class_7594(this);
    public final class_340 debugHud = new class_340();
    public volatile class_634 networkHandler;
    /** Prints a line of this player's chat or sounds. */
    public final Consumer<String> printer;
    /** The client thread, which runs the queued tasks. */
    public volatile Thread thread;
    public final int width = 854, height = 480;

    private final class_320 session;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(String username, Consumer<String> printer) {
        this.session = new class_320(username);
        this.printer = printer;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_634 method_1562() { return networkHandler; }

    public class_320 method_1548() { return session; }

    public class_340 method_53526() { return debugHud; }

    /** Runs the task now on the client thread, else queues it for that thread. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Queues the task for the client thread's next turn. */
    public void method_63588(Runnable task) { tasks.add(task); }

    public void method_1507(class_437 screen) {
        if (screen != null) screen.init(this, width, height);
        field_1755 = screen;
    }

    /** Runs every queued task; called by the client thread at the start of each tick. */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}
