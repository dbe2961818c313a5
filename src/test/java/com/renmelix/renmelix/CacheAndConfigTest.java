/*
 * Checks, on the client shared through TestGame, three things: an index build writes a disk cache
 * that a later build in the same language reads back; a build in another language or an explicit
 * rebuild bypasses that cache; and ModConfig.load writes its defaults, reads the values set in the
 * file and falls back to defaults. Tests that change the language or replace RenmeLixMod.config
 * restore it in a finally block, because the other test classes use the same client.
 */
package com.renmelix.renmelix;

import static com.renmelix.renmelix.TestGame.CACHE;
import static com.renmelix.renmelix.TestGame.CONFIG;
import static com.renmelix.renmelix.TestGame.awaitBuild;
import static com.renmelix.renmelix.TestGame.found;
import static com.renmelix.renmelix.TestGame.index;
import static com.renmelix.renmelix.TestGame.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmelix.renmelix.config.ModConfig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cache em disco, configuração e rebuild, no cliente compartilhado de {@link TestGame}. */
class CacheAndConfigTest {

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    /** Acrescenta ao cache em disco um termo do graveto que só um índice lido do cache tem. */
    private static void markCache() throws Exception {
        // Reads the cache left by an earlier build and throws if none exists yet. The marker term
        // comes from no real build, so finding the stick by it proves the index was loaded from
        // this file.
        JsonObject cache = JsonParser.parseString(Files.readString(CACHE)).getAsJsonObject();
        cache.getAsJsonObject("itemNames").getAsJsonArray("minecraft:stick").add("qqzzxx");
        Files.writeString(CACHE, cache.toString());
    }

    @Test
    void diskCacheIsSavedThenLoadedAndRebuiltForAnotherLanguageList() throws Exception {
        List<String> planks = found("tabuas");
        markCache();
        // A second build in the client's current language reads the marked cache back. The planks
        // results must equal those from before, so the cache loses nothing.
        index().buildAsync(class_310.method_1551());
        awaitBuild();
        assertEquals(List.of("stick"), found("qqzzxx"));
        assertEquals(planks, found("tabuas"));
        try {
            // A build in a different language must not reuse the pt_br cache, so the marker
            // disappears.
            index().buildAsync(new class_310("en_us"));
            awaitBuild();
            assertEquals(List.of(), found("qqzzxx"));
            // Em en_us o nome inglês é o do próprio jogador: nenhuma linha no tooltip
            assertEquals(List.of("diamond_sword"), found("diamond sword"));
            assertEquals(List.of(), tooltip("diamond_sword"));
        } finally {
            // Puts pt_br back for the tests that follow, even when an assertion above failed.
            index().buildAsync(new class_310("pt_br"));
            awaitBuild();
        }
    }

    @Test
    void rebuildDropsTheCacheFile() throws Exception {
        markCache();
        // rebuild discards the cache file, so even the same language builds from scratch: the
        // marker is gone, but the stick is still found by its pt_br name.
        index().rebuild(class_310.method_1551());
        awaitBuild();
        assertEquals(List.of(), found("qqzzxx"));
        assertEquals(List.of("stick"), found("graveto"));

        // Pedido durante uma construção em en_us, o rebuild roda depois dela, em pt_br
        index().buildAsync(new class_310("en_us"));
        index().rebuild(new class_310("pt_br"));
        awaitBuild();
        assertEquals(List.of("stick"), found("graveto"));
    }

    @Test
    void configDefaultsEditedValuesAndUnreadableFile() throws Exception {
        Path file = CONFIG.resolve("renmelix.json");
        ModConfig original = RenmeLixMod.config;
        try {
            Files.deleteIfExists(file);
            ModConfig.load();
            JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertTrue(written.get("usarSinonimos").getAsBoolean());
            assertFalse(written.get("buscarTodosIdiomas").getAsBoolean());

            // Gson keeps the field defaults for the keys the file leaves out, so only the
            // tolerance changes, to 0, which turns off typo correction. The result must go into
            // RenmeLixMod.config because searches read that field.
            Files.writeString(file, "{\"toleranciaErroDigitacao\": 0}");
            RenmeLixMod.config = ModConfig.load();
            assertEquals(List.of(), found("esmeralds"));

            // Truncated JSON makes load fall back to new ModConfig(), so the tolerance is the
            // default again.
            Files.writeString(file, "{\"toleranciaErroDigitacao\": 0,");
            assertEquals(new ModConfig().toleranciaErroDigitacao, ModConfig.load().toleranciaErroDigitacao);
        } finally {
            RenmeLixMod.config = original;
        }
    }
}
