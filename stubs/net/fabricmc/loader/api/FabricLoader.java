// Stand-in for Fabric Loader: the stand-in game is Minecraft with Fabric API and REI installed,
// beside each mod whose fabric.mod.json is on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    /**
     * These three are reported as loaded, with fixed versions, even without their jars, unlike
     * Fabric Loader, which lists only the mods it found.
     */
    private final List<ModContainer> mods = new ArrayList<>(List.of(
            mod("minecraft", "1.21"), mod("fabric-api", "0.100.0+1.21"), mod("roughlyenoughitems", "16.0.0")));
    private final List<JsonObject> modJsons = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    modJsons.add(json);
                    mods.add(mod(json.get("id").getAsString(), json.get("version").getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("fabric.mod.json", e);
        }
    }

    private static ModContainer mod(String id, String version) {
        return new ModContainer(new ModMetadata(id, version));
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** {@code config} under the working directory. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableList(mods);
    }

    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(m -> m.getMetadata().getId().equals(id));
    }

    /** Creates the entrypoint classes that the mods list under {@code key}. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject json : modJsons) {
            JsonObject all = json.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) continue;
            for (JsonElement entry : all.getAsJsonArray(key)) {
                try {
                    // Entries here can only be plain class names built by a no-argument
                    // constructor; Fabric Loader also accepts objects with a value and an adapter.
                    entrypoints.add(type.cast(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(entry.getAsString(), e);
                }
            }
        }
        return entrypoints;
    }
}
