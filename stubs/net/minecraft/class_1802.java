// Stand-in for Minecraft's Items (intermediary class_1802): registers the stand-in game's items,
// read from items.txt (one id a line) in stubs/.
package net.minecraft;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class class_1802 {

    public static final class_1792 field_8162 = new class_1792();

    static class_7922 register(class_7922 registry) {
        registry.add(class_2960.method_60654("air"), field_8162);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                class_1802.class.getResourceAsStream("/items.txt"), StandardCharsets.UTF_8))) {
            reader.lines().map(String::trim).filter(line -> !line.isEmpty())
                    .forEach(line -> registry.add(class_2960.method_60654(line), new class_1792()));
        } catch (Exception e) {
            throw new IllegalStateException("items.txt", e);
        }
        return registry;
    }
}
