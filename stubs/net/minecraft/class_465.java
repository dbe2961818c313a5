// Stand-in for Minecraft's HandledScreen (intermediary class_465): a screen with its handler.
package net.minecraft;

public abstract class class_465<T> {

    protected final T field_2797;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        this.field_2797 = handler;
    }
}
