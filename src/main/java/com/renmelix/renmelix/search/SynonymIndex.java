package com.renmelix.renmelix.search;

import com.renmelix.renmelix.RenmeLixMod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Carrega o mapa {@code synonyms_pt_br.json} e cria um indice de busca baseado
 * em sinonimos.
 *
 * Resolve os IDs dos itens dinamicamente pelo registro de itens.
 */
@Environment(EnvType.CLIENT)
public class SynonymIndex {
    private static final String SYNONYMS_FILE = "/data/renmelix/synonyms_pt_br.json";

    private static final Gson GSON = new Gson();

    private final Map<String, class_1792> synonymToItem = new HashMap<>();
    private final Map<class_1792, List<String>> itemToSynonyms = new HashMap<>();

    private int loaded = 0;
    private int failed = 0;

    public SynonymIndex() {
        // Loading happens once, here. A missing resource or a JSON null leaves both maps empty and
        // both counts at zero.
        load();
    }

    private void load() {
        try (InputStream is = SynonymIndex.class.getResourceAsStream(SYNONYMS_FILE)) {
            if (is == null) {
                RenmeLixMod.LOGGER.warn("[RenmeLix] synonyms_pt_br.json não encontrado.");
                return;
            }

            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> raw = GSON.fromJson(
                    new InputStreamReader(is, StandardCharsets.UTF_8), mapType);

            if (raw == null)
                return;

            for (Map.Entry<String, String> entry : raw.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Ignora chaves que comecam com "_" (cabecalho de categorias)
                if (key.startsWith("_"))
                    continue;

                // Resolve o item via registro dinamico
                Optional<class_1792> itemOpt = resolveItem(value);
                // Unresolved entries are counted and logged only at debug level. Keys starting
                // with "_" were skipped earlier and count as neither loaded nor failed.
                if (itemOpt.isEmpty()) {
                    RenmeLixMod.LOGGER.debug(
                            "[RenmeLix] Sinônimo '{}' → '{}' não resolvido (item não encontrado)",
                            key, value);
                    failed++;
                    continue;
                }

                class_1792 item = itemOpt.get();
                String normalizedSynonym = SearchNormalizer.normalize(key);

                // Synonyms that normalize to the same key overwrite each other here, and the last
                // one wins. itemToSynonyms still keeps every original spelling and loaded counts
                // each entry, so loaded can exceed the map size.
                synonymToItem.put(normalizedSynonym, item);
                itemToSynonyms.computeIfAbsent(item, k -> new ArrayList<>()).add(key);
                loaded++;
            }

            RenmeLixMod.LOGGER.info(
                    "[RenmeLix] Sinônimos carregados: {} ok, {} não resolvidos",
                    loaded, failed);

        } catch (IOException e) {
            RenmeLixMod.LOGGER.error("[RenmeLix] Erro ao carregar sinônimos: {}", e.getMessage());
        }
    }

    private Optional<class_1792> resolveItem(String itemId) {
        if (itemId == null || itemId.isBlank())
            return Optional.empty();

        // IDs without a namespace get "minecraft:", so "diamond" is looked up as
        // "minecraft:diamond". Any exception while parsing or looking up counts as unresolved.
        String id = itemId.contains(":") ? itemId : "minecraft:" + itemId;
        try {
            class_2960 identifier = class_2960.method_60654(id);
            class_1792 item = class_7923.field_41178.method_63535(identifier);
            // Se o item resolveu para Air, mas o ID buscado não era mesmo o Air, retorna
            // falha
            if (item == class_1802.field_8162 && !id.equals("minecraft:air")) {
                return Optional.empty();
            }
            return Optional.of(item);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Busca itens cujo sinonimo contenha a consulta normalizada.
     */
    public List<SearchResult> search(String normalizedQuery) {
        List<SearchResult> results = new ArrayList<>();

        // Busca exata por chave de sinônimo
        class_1792 exact = synonymToItem.get(normalizedQuery);
        if (exact != null) {
            // The term shown is the normalized key, because getOriginalSynonym returns its
            // argument unchanged.
            results.add(SearchResult.synonym(exact, getOriginalSynonym(normalizedQuery)));
            // An exact key returns at once with that single item and skips the partial scan, even
            // if other synonyms would also match.
            return results;
        }

        // Busca parcial: sinonimo contem a consulta ou a consulta contem o sinonimo
        for (Map.Entry<String, class_1792> entry : synonymToItem.entrySet()) {
            String syn = entry.getKey();
            // Matching runs both ways, and an empty query is contained in every key, so it returns
            // every indexed item. Order follows HashMap iteration, and the first synonym seen for
            // an item is the one kept.
            if (syn.contains(normalizedQuery) || normalizedQuery.contains(syn)) {
                if (!containsItem(results, entry.getValue())) {
                    results.add(SearchResult.synonym(entry.getValue(), getOriginalSynonym(syn)));
                }
            }
        }

        return results;
    }

    /**
     * Retorna os sinonimos originais de um item (para tooltips e sugestoes).
     */
    public List<String> getSynonymsForItem(class_1792 item) {
        // This returns the index's own list, so changes made by the caller alter the index. Items
        // without synonyms get an immutable empty list.
        return itemToSynonyms.getOrDefault(item, List.of());
    }

    /**
     * Retorna o mapa de sinonimos (somente leitura) para a tela de revisao.
     */
    public Map<String, class_1792> getSynonymMap() {
        return Collections.unmodifiableMap(synonymToItem);
    }

    private String getOriginalSynonym(String normalized) {
        for (Map.Entry<String, class_1792> e : synonymToItem.entrySet()) {
            if (e.getKey().equals(normalized)) {
                return normalized; // A chave do mapa já é normalizada no search
            }
        }
        return normalized;
    }

    private boolean containsItem(List<SearchResult> results, class_1792 item) {
        return results.stream().anyMatch(r -> r.item() == item);
    }

    public int getLoadedCount() {
        return loaded;
    }

    public int getFailedCount() {
        return failed;
    }
}
