// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab and its type.
package net.minecraft;

public class class_1761 {

    public enum class_7916 {
        field_41052, // category
        field_41055  // search
    }

    private final class_7916 type;

    public class_1761(class_7916 type) {
        this.type = type;
    }

    public class_7916 method_47312() {
        return type;
    }
}
