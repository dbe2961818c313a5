// Stand-in for Minecraft's LanguageManager (intermediary class_1076).
package net.minecraft;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class class_1076 {

    /** The languages whose files the stand-in game ships, by code. */
    private static final SortedMap<String, String> LANGUAGES = new TreeMap<>(Map.of(
            "en_us", "English (US)", "pt_br", "Português (Brasil)"));

    private final String current;

    class_1076(String current) {
        this.current = current;
    }

    /** The current language code. */
    public String method_4669() {
        return current;
    }

    /** Every language code, with its name. */
    public SortedMap<String, String> method_4665() {
        return LANGUAGES;
    }
}
