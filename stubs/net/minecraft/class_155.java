// Stand-in for Minecraft's SharedConstants (intermediary class_155): the game version.
package net.minecraft;

public class class_155 {

    public record class_6489(String method_48019) {}

    public static class_6489 method_16673() {
        return new class_6489("1.21");
    }
}
