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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Gerencia o indice de busca por tags.
 *
 * Tags sao etiquetas que agrupam itens por categoria.
 *
 * Esta classe permite que o usuario digite aliases em portugues
 * (como "#joia") e encontre todos os itens dessa categoria.
 */
@Environment(EnvType.CLIENT)
public class TagSearchIndex {
    private static final String TAG_ALIASES_FILE = "/data/renmelix/tag_aliases_pt_br.json";

    // Instancia do Gson para parsing do arquivo JSON
    private static final Gson GSON = new Gson();

    // Mapa de Alias (em português) -> Lista de Tag IDs
    private final Map<String, List<String>> aliasToTags = new HashMap<>();

    // Cache de tags -> itens para não precisar recarregar a cada busca
    private final Map<String, List<class_1792>> tagCache = new HashMap<>();

    public TagSearchIndex() {
        loadAliases();
    }

    /**
     * Carrega o arquivo JSON de aliases de tags (traducao de tags para portugues).
     */
    private void loadAliases() {
        try (InputStream is = TagSearchIndex.class.getResourceAsStream(TAG_ALIASES_FILE)) {
            if (is == null) {
                RenmeLixMod.LOGGER.warn("[RenmeLix] tag_aliases_pt_br.json não encontrado.");
                return;
            }

            // Lê o JSON como um mapa generico primeiro
            Type mapType = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> raw = GSON.fromJson(
                    new InputStreamReader(is, StandardCharsets.UTF_8), mapType);

            if (raw == null)
                return;

            for (Map.Entry<String, Object> entry : raw.entrySet()) {
                String key = entry.getKey();
                // Ignora chaves de cabecalho que comecam com "_"
                if (key.startsWith("_"))
                    continue;

                String normalizedAlias = SearchNormalizer.normalize(key);
                List<String> tagIds = new ArrayList<>();

                // Suporta tanto string simples quanto lista de strings
                Object value = entry.getValue();
                // Gson yields a String for a text value and a List for an array. Other value types
                // and non-string list elements are dropped without notice, and an alias left with
                // no IDs is not stored.
                if (value instanceof String s) {
                    tagIds.add(s);
                } else if (value instanceof List<?> list) {
                    for (Object item : list) {
                        if (item instanceof String s)
                            tagIds.add(s);
                    }
                }

                if (!tagIds.isEmpty()) {
                    // Keys that normalize to the same alias have their tag lists concatenated.
                    // Repeated tag IDs stay in the list, but search removes duplicate items.
                    aliasToTags.merge(normalizedAlias, tagIds, (existing, newList) -> {
                        List<String> merged = new ArrayList<>(existing);
                        merged.addAll(newList);
                        return merged;
                    });
                }
            }

            RenmeLixMod.LOGGER.info(
                    "[RenmeLix] Tag aliases carregados: {} entradas", aliasToTags.size());

        } catch (IOException e) {
            RenmeLixMod.LOGGER.error("[RenmeLix] Erro ao carregar tag aliases: {}", e.getMessage());
        }
    }

    /**
     * Verifica se a consulta e uma busca de tag (comeca com #).
     */
    public static boolean isTagSearch(String query) {
        // Only a leading '#' counts, and null is not a tag search.
        return query != null && query.startsWith("#");
    }

    /**
     * Busca itens de uma tag a partir de uma consulta com #.
     *
     * @param rawQuery consulta bruta com o prefixo # (ex: "#armas")
     * @return lista de resultados com todos os itens da tag encontrada
     */
    public List<SearchResult> search(String rawQuery) {
        if (!isTagSearch(rawQuery))
            return List.of();

        // Remove o '#' e normaliza o texto da consulta
        String tagQuery = SearchNormalizer.normalize(rawQuery.substring(1));
        // The '#' is cut off before normalizing, so a query of just "#", or "#" followed by
        // blanks, returns nothing.
        if (tagQuery.isBlank())
            return List.of();

        List<SearchResult> results = new ArrayList<>();
        Set<class_1792> seen = new HashSet<>();

        // Tenta encontrar match por alias em portugues
        for (Map.Entry<String, List<String>> entry : aliasToTags.entrySet()) {
            String alias = entry.getKey();
            // Matching runs both ways, so one query can hit several aliases. The seen set keeps
            // each item once, labelled with the first alias that reached it in HashMap order. The
            // label is the normalized alias, not the text from the file.
            if (alias.contains(tagQuery) || tagQuery.contains(alias)) {
                String displayAlias = "#" + alias;
                for (String tagId : entry.getValue()) {
                    List<class_1792> items = getItemsForTag(tagId);
                    for (class_1792 item : items) {
                        if (seen.add(item)) {
                            results.add(SearchResult.tag(item, displayAlias));
                        }
                    }
                }
            }
        }

        // Fallback: se nenhum alias bateu, tenta como tag técnica direta
        // Ex: "#c:ores" -> tag "c:ores"
        if (results.isEmpty()) {
            // This fallback runs whenever the aliases produced no items, including when an alias
            // matched but its tags were empty. A query without a namespace gets "minecraft:", so
            // "#logs" becomes "minecraft:logs" while "#c:ores" stays "c:ores".
            String technicalId = tagQuery.contains(":") ? tagQuery : "minecraft:" + tagQuery;
            List<class_1792> items = getItemsForTag(technicalId);
            for (class_1792 item : items) {
                if (seen.add(item)) {
                    results.add(SearchResult.tag(item, "#" + technicalId));
                }
            }
        }

        return results;
    }

    /**
     * Retorna todos os itens associados a uma tag especifica.
     */
    private List<class_1792> getItemsForTag(String tagId) {
        // Every outcome is cached by tag ID, including the empty list from a failed lookup. The
        // first lookup's result is reused for all later searches of that ID for the life of this
        // index.
        return tagCache.computeIfAbsent(tagId, id -> {
            try {
                class_2960 tagIdentifier = class_2960.method_60654(id);
                class_6862<class_1792> tagKey = class_6862.method_40092(class_7924.field_41197, tagIdentifier);

                // Coleta todos os itens que possuem essa tag
                List<class_1792> items = new ArrayList<>();
                class_7923.field_41178.method_40286(tagKey)
                        .forEach(entry -> items.add(entry.comp_349()));

                return items;
            } catch (Exception e) {
                // Tag não encontrada
                RenmeLixMod.LOGGER.debug("[RenmeLix] Tag não encontrada: {}", id);
                return List.of();
            }
        });
    }

    /**
     * Retorna os aliases que comecam com o prefixo fornecido (para autocomplete).
     */
    public List<String> suggestAliases(String prefix) {
        String normalizedPrefix = SearchNormalizer.normalize(prefix);
        // An empty normalized prefix matches every alias. Results are sorted and carry a '#' that
        // the stored aliases lack.
        return aliasToTags.keySet().stream()
                .filter(alias -> alias.startsWith(normalizedPrefix))
                .map(alias -> "#" + alias)
                .sorted() // Ordena alfabeticamente
                .collect(Collectors.toList());
    }

    /** Retorna o total de aliases carregados. */
    public int getAliasCount() {
        // This counts distinct normalized aliases, so merged keys count once and skipped keys not
        // at all.
        return aliasToTags.size();
    }
}
