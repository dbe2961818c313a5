// Stand-in for Minecraft's MinecraftClient (intermediary class_310): one client in one language,
// with a queue of tasks for the client thread.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {

    private static class_310 instance;

    private final class_1076 languageManager;
    private final class_3300 resourceManager = new class_3300();
    private final Map<String, String> translations;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(String language) {
        this.languageManager = new class_1076(language);
        this.translations = loadLanguage(language);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1076 method_1526() {
        return languageManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    /** Queues a task for the client thread; {@link #runTasks()} runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, as the client thread does once a frame. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** The name of a translation key in the current language, or the key itself. */
    public String translate(String key) {
        return translations.getOrDefault(key, key);
    }

    private Map<String, String> loadLanguage(String language) {
        Optional<class_3298> resource = resourceManager.method_14486(
                class_2960.method_60655("minecraft", "lang/" + language + ".json"));
        if (resource.isEmpty()) return Map.of();
        try (InputStream is = resource.get().method_14482()) {
            return new Gson().fromJson(new InputStreamReader(is, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            throw new IllegalStateException(language, e);
        }
    }
}
