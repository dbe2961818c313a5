/*
 * Exercises each job of the mod once on the shared client: startup wiring, search by name, typo,
 * synonym and tag, the creative search tab, item tooltips, the REI filter and debounced search.
 * Several tests change shared state (maxResultados, the selected tab, the index's private ready
 * flag) and restore it in finally blocks, since every test class uses the same index and config.
 */
package com.renmelix.renmelix;

import static com.renmelix.renmelix.TestGame.found;
import static com.renmelix.renmelix.TestGame.index;
import static com.renmelix.renmelix.TestGame.item;
import static com.renmelix.renmelix.TestGame.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmelix.renmelix.compat.REICompat;
import com.renmelix.renmelix.search.MatchReason;
import com.renmelix.renmelix.search.SearchResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.shedaniel.rei.api.client.search.SearchFilterFactory;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Um teste curto por tarefa do mod, no cliente compartilhado de {@link TestGame}. */
class ModJobsTest {

    static Main.CreativeScreen screen;

    @BeforeAll
    static void start() throws Exception {
        screen = TestGame.start();
    }

    @Test
    void startLoadsConfigBuildsIndexAndRegistersReiFilter() {
        assertNotNull(RenmeLixMod.config);
        assertTrue(index().isReady());
        assertTrue(SearchFilterFactory.getInstance().getSearchFilterFactory("renmelix").get()
                instanceof REICompat.RenmeLixSearchFilterProxy);
    }

    @Test
    void searchByName() {
        // pt_br sem acento e em parte; inglês; id técnico; erro de digitação; sinônimo
        assertEquals(List.of("golden_apple"), found("maca dour"));
        // Only the first result is fixed here; the list may hold more items.
        assertEquals("cooked_beef", found("steak").get(0));
        // A full namespaced id is reported as a technical-id match, not as a name match.
        assertEquals(MatchReason.TECHNICAL_ID, index().search("minecraft:flint_and_steel").get(0).reason());
        assertEquals(List.of("emerald"), found("esmeralds"));
        // One typo can match several items; the assertion fixes both items and their order.
        assertEquals(List.of("diamond", "tnt"), found("diamnte"));
        assertEquals(List.of("flint_and_steel"), found("isqueiro"));
        // A query made only of blanks returns no results.
        assertEquals(List.of(), found("   "));

        // The assertions below expect search to read maxResultados from the global config, so
        // setting it caps the next results at 2; the finally block restores it.
        int max = RenmeLixMod.config.maxResultados;
        try {
            RenmeLixMod.config.maxResultados = 2;
            assertEquals(2, found("de").size());
            assertEquals(2, found("#armas").size());
        } finally {
            RenmeLixMod.config.maxResultados = max;
        }
    }

    @Test
    void tagSearch() {
        assertEquals(List.of("wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword",
                "netherite_sword", "wooden_axe", "stone_axe", "iron_axe", "diamond_axe"), found("#armas"));
        assertEquals(List.of("diamond", "emerald", "lapis_lazuli", "amethyst_shard"), found("#c:gems"));
        // Sem apelido que bata, "#logs" vira a tag técnica minecraft:logs
        assertEquals(List.of("oak_log", "birch_log", "spruce_log"), found("#logs"));
        // An unknown tag gives an empty list rather than an error.
        assertEquals(List.of(), found("#nenhuma_tag"));
    }

    @Test
    void creativeScreenReplacesVanillaSearchOnTheSearchTab() throws Exception {
        // Sets a nonzero scroll so the assertion below can show that a search resets it to the
        // top.
        screen.handler().method_2473(0.5F);
        screen.search("bancada");
        // A busca vanilla não acha "bancada"; se rodasse depois, a lista ficaria vazia
        assertEquals(List.of("crafting_table"), shown());
        assertEquals(0.0F, screen.handler().scrollPosition);
        screen.search("espada");
        assertEquals(found("espada"), shown());

        // A blank query must show 46 items, not an empty list.
        screen.search(" ");
        assertEquals(46, shown().size());
        try {
            // On a category tab the pt_br word is expected to find nothing; the search tab is
            // selected again afterwards.
            screen.selectTab(new class_1761(class_1761.class_7916.field_41052));
            screen.search("bancada");
            assertEquals(List.of(), shown());
        } finally {
            screen.selectTab(new class_1761(class_1761.class_7916.field_41055));
        }
        // While the index reports not ready, a search shows nothing. The flag is set back even if
        // the assertion fails.
        AtomicBoolean ready = ready();
        try {
            ready.set(false);
            screen.search("bancada");
            assertEquals(List.of(), shown());
        } finally {
            ready.set(true);
        }
    }

    /** O sinal de índice pronto, para simular uma busca feita antes do fim da construção. */
    private static AtomicBoolean ready() throws ReflectiveOperationException {
        // Reads the private field named ready by reflection, so renaming that field breaks these
        // tests.
        Field readyField = index().getClass().getDeclaredField("ready");
        readyField.setAccessible(true);
        return (AtomicBoolean) readyField.get(index());
    }

    private static List<String> shown() {
        return screen.handler().field_2897.stream().map(class_1799::method_7909).map(TestGame::path).toList();
    }

    @Test
    void tooltipsTellWhyAnItemMatched() throws Exception {
        screen.search("isqueiro");
        assertEquals(List.of("🔍 Sinônimo de: 'isqueiro'"), tooltip("flint_and_steel"));
        // A mesma busca repetida em outra thread, como a do debounce, nunca tira o motivo do tooltip
        Thread searches = new Thread(() -> { for (int i = 0; i < 2000; i++) index().search("isqueiro"); });
        searches.start();
        while (searches.isAlive()) assertNotNull(index().getLastResultForItem(item("flint_and_steel")));
        screen.search("esmeralds");
        assertEquals(List.of("🔍 Corrigido de: 'esmeralds'"), tooltip("emerald"));
        screen.search("#espadas");
        assertEquals(List.of("🔍 Encontrado via tag: #espadas"), tooltip("iron_sword"));
        // A new search replaces the earlier reasons: emerald, found only by the earlier typo
        // search, now gets no line.
        assertEquals(List.of(), tooltip("emerald"));
        // "TNT" é o nome em pt_br e em inglês: vale o idioma do jogador, sem linha
        screen.search("tnt");
        assertEquals(List.of("tnt"), shown());
        assertEquals(List.of(), tooltip("tnt"));
    }

    @Test
    void reiFilterPassesTheFoundItemsOnly() throws Exception {
        REICompat.RenmeLixSearchFilterProxy filter = (REICompat.RenmeLixSearchFilterProxy)
                SearchFilterFactory.getInstance().getSearchFilterFactory("renmelix").get();
        // updateFilter runs the query; matches then passes only the stacks that query found, and
        // an empty query passes every stack.
        filter.updateFilter("bancada");
        assertTrue(filter.matches(new EntryStack<>(new class_1799(item("crafting_table")))));
        assertFalse(filter.matches(new EntryStack<>(new class_1799(item("chest")))));
        filter.updateFilter("");
        assertTrue(filter.matches(new EntryStack<>(new class_1799(item("chest")))));

        // A consulta digitada antes do índice ficar pronto filtra quando é avaliada de novo
        AtomicBoolean ready = ready();
        ready.set(false);
        try {
            filter.updateFilter("bancada");
        } finally {
            ready.set(true);
        }
        filter.updateFilter("bancada");
        assertFalse(filter.matches(new EntryStack<>(new class_1799(item("chest")))));
    }

    @Test
    void debouncedSearchDeliversOnlyTheLastResultsThroughTheClient() throws Exception {
        List<List<String>> delivered = new ArrayList<>();
        // Three quick queries in a row: only the last one, bancada, should reach the callback.
        for (String query : List.of("espada", "machado", "bancada")) {
            index().searchDebounced(query, results ->
                    delivered.add(results.stream().map(SearchResult::item).map(TestGame::path).toList()));
        }
        // Waiting longer than the debounce still delivers nothing; results arrive only when the
        // client runs its queued tasks.
        Thread.sleep(RenmeLixMod.config.debounceMs + 500L);
        assertEquals(List.of(), delivered);
        class_310.method_1551().runTasks();
        assertEquals(List.of(List.of("crafting_table")), delivered);
    }
}
