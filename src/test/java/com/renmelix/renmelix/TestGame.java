package com.renmelix.renmelix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmelix.renmelix.search.ItemSearchIndex;
import com.renmelix.renmelix.search.SearchResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;

/**
 * O jogo substituto, iniciado uma vez para todos os testes. O índice, {@code RenmeLixMod.config} e
 * o cliente são do processo inteiro, então todos os testes compartilham este cliente; quem muda a
 * configuração ou o idioma devolve o estado anterior ao terminar.
 */
final class TestGame {

    static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    static final Path CACHE = CONFIG.resolve("renmelix/cache_index.dat");

    private static Main.CreativeScreen screen;

    private TestGame() {}

    /** Inicia o cliente em pt_br na primeira chamada, sem config nem cache de execuções anteriores. */
    static synchronized Main.CreativeScreen start() throws Exception {
        if (screen == null) {
            if (Files.exists(CONFIG)) {
                try (Stream<Path> files = Files.walk(CONFIG)) {
                    for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
                }
            }
            Main.start("pt_br");
            screen = new Main.CreativeScreen(new class_1761(class_1761.class_7916.field_41055));
        }
        return screen;
    }

    static ItemSearchIndex index() {
        return ItemSearchIndex.getInstance();
    }

    static class_1792 item(String path) {
        return class_7923.field_41178.method_63535(class_2960.method_60654(path));
    }

    static String path(class_1792 item) {
        return class_7923.field_41178.method_10221(item).method_12832();
    }

    /** Os ids (sem namespace) que a busca devolve, em ordem. */
    static List<String> found(String query) {
        return index().search(query).stream().map(SearchResult::item).map(TestGame::path).toList();
    }

    /** As linhas que o mod acrescenta ao tooltip do item (sem o nome). */
    static List<String> tooltip(String path) {
        List<class_2561> lines = Main.tooltip(new class_1799(item(path)));
        return lines.subList(1, lines.size()).stream().map(class_2561::getString).toList();
    }

    /** Espera o fim de uma construção do índice iniciada com buildAsync ou rebuild. */
    static void awaitBuild() throws InterruptedException {
        for (int i = 0; i < 500 && (index().isBuilding() || !index().isReady()); i++) Thread.sleep(20);
        assertTrue(index().isReady() && !index().isBuilding());
    }
}
