// Stand-in for Minecraft's Item (intermediary class_1792), so the mod runs without the game.
package net.minecraft;

public class class_1792 {

    /** Tooltip context; the mod only hands it on. */
    public interface class_9635 {}

    /** The translation key, {@code item.<namespace>.<path>}. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }
}
