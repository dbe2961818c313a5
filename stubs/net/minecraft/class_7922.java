// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922), holding items only.
// Item tags are read from data/<namespace>/tags/item/<path>.json on the classpath.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_7922 implements Iterable<class_1792> {

    private final Map<class_2960, class_1792> byId = new LinkedHashMap<>();
    private final Map<class_1792, class_2960> ids = new HashMap<>();

    void add(class_2960 id, class_1792 item) {
        byId.put(id, item);
        ids.put(item, id);
    }

    @Override
    public Iterator<class_1792> iterator() {
        return byId.values().iterator();
    }

    /** The id of an item. */
    public class_2960 method_10221(class_1792 item) {
        return ids.get(item);
    }

    /** The item of an id; air when absent. */
    public class_1792 method_63535(class_2960 id) {
        return byId.getOrDefault(id, class_1802.field_8162);
    }

    /** The entries of an item tag; none when the tag file is absent. */
    public Iterable<class_6880<class_1792>> method_40286(class_6862<class_1792> tag) {
        List<class_6880<class_1792>> entries = new ArrayList<>();
        String file = "/data/" + tag.id().method_12836() + "/tags/item/" + tag.id().method_12832() + ".json";
        try (InputStream is = class_7922.class.getResourceAsStream(file)) {
            if (is == null) return entries;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
            json.getAsJsonArray("values").forEach(value -> {
                class_1792 item = byId.get(class_2960.method_60654(value.getAsString()));
                if (item != null) entries.add(new class_6880<>(item));
            });
        } catch (Exception e) {
            throw new IllegalStateException(file, e);
        }
        return entries;
    }
}
