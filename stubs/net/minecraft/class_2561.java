// Stand-in for Minecraft's Text (intermediary class_2561).
package net.minecraft;

public interface class_2561 {

    String getString();

    /** Literal text. */
    static class_5250 method_43470(String text) {
        return new class_5250(text, false);
    }

    /** Translatable text, resolved through the client's current language; the key itself when it has none. */
    static class_5250 method_43471(String key) {
        return new class_5250(key, true);
    }
}
