package com.renmelix.renmelix.search;

import com.renmelix.renmelix.RenmeLixMod;
import com.renmelix.renmelix.config.ModConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_7923;

/**
 * Índice principal de busca. Singleton.
 *
 * <h2>Fluxo de execução</h2>
 * <ol>
 *   <li>{@link #buildAsync(class_310)} — spawna thread background que carrega
 *       lang files, sinônimos e tags sem bloquear o main thread.</li>
 *   <li>{@link #search(String)} — retorna resultados apenas após {@link #isReady()}.</li>
 *   <li>Debounce: a busca é adiada por {@code debounceMs} ms após a
 *       última tecla digitada.</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
public class ItemSearchIndex {

    /**
     * Created on the first call; every later call returns the same instance, so the index, caches
     * and debounce thread are shared by all callers.
     */
    public static ItemSearchIndex getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ItemSearchIndex();
        }
        return INSTANCE;
    }
    private static ItemSearchIndex INSTANCE;

    // ── Estado do índice ──────────────────────────────────────────────────────

    private final AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * True only while a build thread runs. That thread's finally block clears it before ready is
     * set.
     */
    private final AtomicBoolean building = new AtomicBoolean(false);
    // Cliente de um rebuild pedido durante uma construção; roda quando ela termina. Guardado por this.
    private class_310 pendingRebuild;

    // Entrada do índice: item + lista de (termo_normalizado, reason, string_original)
    // Para fuzzy usamos o termo normalizado; para exibição o original.
    private final List<IndexEntry> entries = new ArrayList<>();

    // Índice de bigramas: bigrama_normalizado → [índices de entries]
    // Facilita filtragem rápida antes do Levenshtein
    private final Map<String, List<Integer>> bigramIndex = new HashMap<>();

    // Mapa de resultados para tooltip (último resultado por item)
    // Sincronizado: é escrito pela busca (também na thread do debounce) e lido pelos tooltips.
    private final Map<class_1792, SearchResult> lastResults = Collections.synchronizedMap(new WeakHashMap<>());

    // Sinônimos e tags
    private SynonymIndex synonymIndex;
    private TagSearchIndex tagSearchIndex;
    private final IndexCache cache = new IndexCache();

    // ── Debounce ──────────────────────────────────────────────────────────────

    private final ScheduledExecutorService debounceExecutor =
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "RenmeLix-Debounce");
            // Daemon thread, so a pending debounced search never keeps the JVM from exiting.
            t.setDaemon(true);
            return t;
        });
    private ScheduledFuture<?> pendingSearch;

    // Consulta atual e resultados da última busca com debounce
    private volatile String lastQuery = "";
    /**
     * Volatile because these are written on the debounce thread and may be read from others.
     */
    private volatile List<SearchResult> lastSearchResults = List.of();

    // ── GSON para carregar lang files ─────────────────────────────────────────

    private static final Gson GSON = new Gson();

    // ─────────────────────────────────────────────────────────────────────────
    // Construção do índice
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Inicia a construção do índice de forma assíncrona.
     * Seguro para chamar do client thread na inicialização do mod.
     */
    public void buildAsync(class_310 client) {
        // getAndSet makes the check and the claim one atomic step, so two callers cannot both
        // start a build.
        if (building.getAndSet(true)) return; // já em construção

        Thread buildThread = new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                build(client);
                long elapsed = System.currentTimeMillis() - start;
                RenmeLixMod.LOGGER.info(
                    "[RenmeLix] Índice construído em {}ms — {} entradas de item, {} termos de busca",
                    elapsed, entries.size(),
                    entries.stream().mapToInt(e -> e.normalizedTerms().size()).sum()
                );
            } catch (Exception e) {
                RenmeLixMod.LOGGER.error("[RenmeLix] Erro ao construir índice: {}", e.getMessage(), e);
            } finally {
                // ready is set even when build throws. Search then runs over whatever entries were
                // filled before the failure, possibly none.
                synchronized (ItemSearchIndex.this) {
                    building.set(false);
                    // Um rebuild pedido durante esta construção roda agora; o índice só fica pronto
                    // quando ele terminar.
                    if (pendingRebuild != null) rebuild(pendingRebuild); else ready.set(true);
                }
            }
        }, "RenmeLix-IndexBuilder");
        // Daemon thread, so an unfinished build does not keep the JVM alive on exit.
        buildThread.setDaemon(true);
        buildThread.start();
    }

    /**
     * Runs on the builder thread. It fills entries and bigramIndex, which search reads holding this
     * index's monitor once ready is true.
     */
    private void build(class_310 client) {
        ModConfig config = RenmeLixMod.config;

        // Carrega sinônimos e tags primeiro
        RenmeLixMod.LOGGER.info("[RenmeLix] Carregando sinônimos e tag aliases...");
        // Recreated on every build, so a rebuild also reloads synonyms and tag aliases.
        synonymIndex   = new SynonymIndex();
        tagSearchIndex = new TagSearchIndex();

        // Calcula os idiomas a indexar
        List<String> languagesToIndex = buildLanguageList(client, config);

        // Tenta carregar do cache
        if (config.usarCacheDeDisco) {
            // The fingerprint is computed only from the language list passed in, and the cache is
            // looked up by it.
            String fingerprint = cache.computeFingerprint(languagesToIndex);
            Optional<IndexCache.CachePayload> cachedData = cache.load(fingerprint);

            if (cachedData.isPresent()) {
                RenmeLixMod.LOGGER.info("[RenmeLix] Carregando índice do cache...");
                loadFromCache(cachedData.get());
                // The bigram index is never cached. It is always derived again from the loaded
                // entries.
                buildBigramIndex();
                return;
            }

            // Cache inválido ou ausente — indexa do zero e salva
            buildFromScratch(client, config, languagesToIndex);
            // Saved only after a full build, from the entries just produced.
            saveToCache(fingerprint);
        } else {
            buildFromScratch(client, config, languagesToIndex);
        }

        buildBigramIndex();
    }

    /**
     * Monta a lista ordenada de códigos de idioma a indexar.
     *
     * Ordem: idioma atual → en_us (se buscarEmIngles) → adicionais → todos (se buscarTodosIdiomas)
     */
    private List<String> buildLanguageList(class_310 client, ModConfig config) {
        // LinkedHashSet keeps insertion order and drops repeats. A language listed twice, e.g. the
        // current one also in idiomasAdicionais, is indexed once, at its first position.
        Set<String> langs = new LinkedHashSet<>();

        // 1. Idioma atual do Minecraft
        try {
            String currentLang = client.method_1526().method_4669();
            langs.add(currentLang);
        } catch (Exception ignored) {
            // If the current language cannot be read, pt_br is indexed in its place.
            langs.add("pt_br");
        }

        // 2. Inglês (fallback universal se buscarEmIngles=true)
        if (config.buscarEmIngles) {
            langs.add("en_us");
        }

        // 3. Idiomas adicionais configurados
        if (config.idiomasAdicionais != null) {
            langs.addAll(config.idiomasAdicionais);
        }

        // 4. Todos os idiomas (somente se buscarTodosIdiomas=true)
        if (config.buscarTodosIdiomas) {
            RenmeLixMod.LOGGER.warn(
                "[RenmeLix] buscarTodosIdiomas=true — indexação de todos os idiomas ativada. " +
                "Isso pode aumentar o tempo de carregamento.");
            try {
                // Adds every language code the language manager reports, after the configured
                // ones.
                client.method_1526().method_4665().keySet().forEach(langs::add);
            } catch (Exception e) {
                RenmeLixMod.LOGGER.warn("[RenmeLix] Não foi possível listar todos os idiomas: {}", e.getMessage());
            }
        }

        List<String> result = new ArrayList<>(langs);
        RenmeLixMod.LOGGER.info("[RenmeLix] Idiomas a indexar: {}", result);
        return result;
    }

    /**
     * Indexa do zero: carrega cada lang file, normaliza, indexa.
     */
    private void buildFromScratch(
        class_310 client,
        ModConfig config,
        List<String> languages
    ) {
        RenmeLixMod.LOGGER.info("[RenmeLix] Construindo índice do zero...");

        // Carrega todos os mapas de idioma
        Map<String, Map<String, String>> langMaps = new LinkedHashMap<>();
        // Languages whose file is missing, unreadable or empty stay out of langMaps and contribute
        // no terms.
        for (String lang : languages) {
            Map<String, String> langMap = loadLanguageFile(client, lang);
            if (!langMap.isEmpty()) {
                langMaps.put(lang, langMap);
                RenmeLixMod.LOGGER.info("[RenmeLix] Idioma '{}' carregado: {} entradas", lang, langMap.size());
            }
        }

        // Mapa de sinônimos invertido: item → sinônimos
        Map<String, class_1792> synonymMap = synonymIndex.getSynonymMap();
        // Inverts synonym → item into item → synonyms. Several synonyms may point to one item.
        Map<class_1792, List<String>> itemSynonyms = new HashMap<>();
        synonymMap.forEach((synonym, item) ->
            itemSynonyms.computeIfAbsent(item, k -> new ArrayList<>()).add(synonym)
        );

        // Indexa cada item do registry
        entries.clear();
        class_7923.field_41178.forEach(item -> {
            String translationKey = item.method_7876();
            // terms, reasons and originals are parallel: position i in each describes the same
            // term. Every add must touch all three, as addIfAbsent does.
            List<String> terms = new ArrayList<>();
            List<MatchReason> reasons = new ArrayList<>();
            List<String> originals = new ArrayList<>();

            // 1. Nomes traduzidos de cada idioma
            for (Map.Entry<String, Map<String, String>> langEntry : langMaps.entrySet()) {
                String langCode = langEntry.getKey();
                Map<String, String> langMap = langEntry.getValue();
                String name = langMap.get(translationKey);
                if (name == null || name.isBlank()) continue;

                String normalized = SearchNormalizer.normalize(name);
                // Terms are unique per item. langMaps keeps the list's order, so when two languages
                // yield the same normalized name, the earlier one in the list keeps its reason and
                // original.
                if (normalized.isBlank() || terms.contains(normalized)) continue;

                terms.add(normalized);

                // Define a razão de match conforme o idioma
                if (isCurrentLanguage(client, langCode)) {
                    reasons.add(MatchReason.EXACT);
                } else if (langCode.equals("en_us")) {
                    reasons.add(MatchReason.ENGLISH);
                } else {
                    reasons.add(MatchReason.OTHER_LANG);
                }
                originals.add(langCode + ":" + name); // formato "lang:nome" para exibição
            }

            // 2. Fallback via texto traduzível (para itens sem entrada no lang file)
            if (terms.isEmpty()) {
                // Reached only when no loaded language file named the item.
                try {
                    String fallbackName = class_2561.method_43471(translationKey).getString();
                    // A result equal to the key itself means no translation exists, so nothing is
                    // added.
                    if (!fallbackName.equals(translationKey)) {
                        String normalized = SearchNormalizer.normalize(fallbackName);
                        if (!normalized.isBlank()) {
                            terms.add(normalized);
                            reasons.add(MatchReason.EXACT);
                            originals.add("fallback:" + fallbackName);
                        }
                    }
                } catch (Exception ignored) {}
            }

            // 3. ID técnico completo (ex: minecraft:diamond_sword)
            if (config.indexarIdTecnico) {
                try {
                    class_2960 id = class_7923.field_41178.method_10221(item);
                    if (id != null) {
                        String fullId  = id.toString();
                        String shortId = id.method_12832(); // diamond_sword

                        // Indexa ambas as formas + versão sem underscores
                        String normalizedFull    = SearchNormalizer.normalize(fullId);
                        // For id minecraft:diamond_sword the three inputs are
                        // "minecraft:diamond_sword", "diamond_sword" and "diamond sword".
                        String normalizedShort   = SearchNormalizer.normalize(shortId);
                        String normalizedNoUnder = SearchNormalizer.normalize(shortId.replace("_", " "));

                        addIfAbsent(terms, reasons, originals, normalizedFull,    MatchReason.TECHNICAL_ID, fullId);
                        addIfAbsent(terms, reasons, originals, normalizedShort,   MatchReason.TECHNICAL_ID, shortId);
                        // The spaced form is added only when normalization has not already made it
                        // equal to the short id.
                        if (!normalizedNoUnder.equals(normalizedShort)) {
                            addIfAbsent(terms, reasons, originals, normalizedNoUnder, MatchReason.TECHNICAL_ID, shortId);
                        }
                    }
                } catch (Exception ignored) {}
            }

            // 4. Sinônimos
            if (config.usarSinonimos) {
                // Synonym strings are added without passing through normalize here, and each one
                // is also its own display text.
                List<String> syns = itemSynonyms.getOrDefault(item, List.of());
                for (String syn : syns) {
                    addIfAbsent(terms, reasons, originals, syn, MatchReason.SYNONYM, syn);
                }
            }

            // Items with no usable term stay out of entries and can never match the name, ID or
            // fuzzy passes.
            if (!terms.isEmpty()) {
                entries.add(new IndexEntry(item, terms, reasons, originals));
            }
        });

        RenmeLixMod.LOGGER.info("[RenmeLix] {} itens indexados.", entries.size());
    }

    private boolean isCurrentLanguage(class_310 client, String lang) {
        try {
            return lang.equals(client.method_1526().method_4669());
        } catch (Exception e) {
            return false;
        }
    }

    private void addIfAbsent(
        List<String> terms,
        List<MatchReason> reasons,
        List<String> originals,
        String term,
        MatchReason reason,
        String original
    ) {
        // Blank terms and repeats are dropped, so the three lists stay aligned and an item never
        // holds the same term twice.
        if (term.isBlank() || terms.contains(term)) return;
        terms.add(term);
        reasons.add(reason);
        originals.add(original);
    }

    /**
     * Carrega um arquivo de tradução do resource manager do Minecraft.
     */
    private Map<String, String> loadLanguageFile(class_310 client, String langCode) {
        try {
            // Looks up minecraft:lang/<code>.json, e.g. lang/pt_br.json, through the client's
            // resource manager first.
            class_2960 langId = class_2960.method_60655("minecraft", "lang/" + langCode + ".json");
            Optional<class_3298> resource = client.method_1478().method_14486(langId);

            if (resource.isPresent()) {
                try (InputStream is = resource.get().method_14482()) {
                    Type mapType = new TypeToken<Map<String, String>>() {}.getType();
                    Map<String, String> result = GSON.fromJson(
                        new InputStreamReader(is, StandardCharsets.UTF_8), mapType);
                    // Gson returns null for empty input. An empty map replaces it, so callers
                    // never see null.
                    return result != null ? result : Map.of();
                }
            }
        } catch (Exception e) {
            RenmeLixMod.LOGGER.debug(
                "[RenmeLix] Não foi possível carregar lang/{}.json via RM: {}", langCode, e.getMessage());
        }

        // Fallback: tenta carregar do classpath
        try (InputStream is = ItemSearchIndex.class.getResourceAsStream(
            "/assets/minecraft/lang/" + langCode + ".json")) {
            // Classpath fallback under /assets/minecraft/lang, tried when the resource manager has
            // no such file or throws.
            if (is != null) {
                Type mapType = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> result = GSON.fromJson(
                    new InputStreamReader(is, StandardCharsets.UTF_8), mapType);
                return result != null ? result : Map.of();
            }
        } catch (Exception ignored) {}

        // An empty map means no translations for this language.
        return Map.of();
    }

    /**
     * Constrói o índice de bigramas para pré-filtragem de fuzzy match.
     * Cada bigrama aponta para as entradas que o contêm.
     */
    private void buildBigramIndex() {
        bigramIndex.clear();
        for (int i = 0; i < entries.size(); i++) {
            IndexEntry entry = entries.get(i);
            // Each entry index is added at most once per bigram, even when several of its terms
            // share that bigram. The outer loop keeps each list ascending.
            Set<String> seenBigrams = new HashSet<>();
            for (String term : entry.normalizedTerms()) {
                for (String bg : SearchNormalizer.bigrams(term)) {
                    if (seenBigrams.add(bg)) {
                        bigramIndex.computeIfAbsent(bg, k -> new ArrayList<>()).add(i);
                    }
                }
            }
        }
        RenmeLixMod.LOGGER.info("[RenmeLix] Índice de bigramas: {} chaves únicas", bigramIndex.size());
    }

    private void loadFromCache(IndexCache.CachePayload payload) {
        entries.clear();
        // Maps each registry id string back to its item, because the cache stores ids rather than
        // items.
        Map<String, class_1792> idToItem = new HashMap<>();
        class_7923.field_41178.forEach(item -> {
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (id != null) idToItem.put(id.toString(), item);
        });

        for (Map.Entry<String, List<String>> entry : payload.itemNames().entrySet()) {
            class_1792 item = idToItem.get(entry.getKey());
            // Ids no longer in the registry are skipped.
            if (item == null) continue;

            List<String> terms = entry.getValue();
            List<String> reasonStrs = payload.itemReasons().getOrDefault(entry.getKey(), List.of());
            List<MatchReason> reasons = new ArrayList<>();
            List<String> originals = new ArrayList<>();

            for (int i = 0; i < terms.size(); i++) {
                // Missing or unknown reason names fall back to EXACT, so a short reason list never
                // drops a term.
                String reasonStr = i < reasonStrs.size() ? reasonStrs.get(i) : "EXACT";
                try {
                    reasons.add(MatchReason.valueOf(reasonStr));
                } catch (Exception e) {
                    reasons.add(MatchReason.EXACT);
                }
                // The cache holds no original strings, so the normalized term is used for display.
                // Results loaded this way show normalized text with no "lang:" prefix.
                originals.add(terms.get(i));
            }

            entries.add(new IndexEntry(item, terms, reasons, originals));
        }
    }

    private void saveToCache(String fingerprint) {
        // Keyed by registry id string. LinkedHashMap keeps entries in index order.
        Map<String, List<String>> itemNames = new LinkedHashMap<>();
        Map<String, List<String>> itemReasons = new LinkedHashMap<>();

        for (IndexEntry entry : entries) {
            class_2960 id = class_7923.field_41178.method_10221(entry.item());
            if (id == null) continue;
            String key = id.toString();
            itemNames.put(key, entry.normalizedTerms());
            // Reasons are stored by constant name and read back with valueOf. Renaming a constant
            // turns cached terms with that reason into EXACT.
            itemReasons.put(key, entry.termReasons().stream()
                .map(Enum::name).collect(Collectors.toList()));
        }

        cache.save(fingerprint, itemNames, itemReasons);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Busca
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Agenda uma busca com debounce.
     *
     * Uma busca anterior ainda pendente é cancelada e substituída por esta.
     * Depois de executada chama {@code callback} com os resultados no main thread.
     *
     * @param rawQuery Consulta bruta digitada pelo jogador
     * @param callback Callback chamado no main thread com os resultados
     */
    public void searchDebounced(String rawQuery, Consumer<List<SearchResult>> callback) {
        // Cancela busca anterior pendente
        if (pendingSearch != null) {
            // false lets a search that has already started finish and still deliver its callback.
            // Only a search that has not started yet is dropped.
            pendingSearch.cancel(false);
        }

        int debounceMs = RenmeLixMod.config.debounceMs;
        // Runs on the debounce thread after debounceMs with no new call; each call restarts the
        // wait.
        pendingSearch = debounceExecutor.schedule(() -> {
            List<SearchResult> results = search(rawQuery);
            // These fields reflect only debounced searches, not direct calls to search.
            lastQuery = rawQuery;
            lastSearchResults = results;

            // Entrega ao callback no main thread
            class_310 mc = class_310.method_1551();
            if (mc != null) {
                // The callback is queued on the client instance so it runs on the client thread.
                // With no client instance, the results are dropped.
                mc.execute(() -> callback.accept(results));
            }
        }, debounceMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Executa a busca imediatamente (sem debounce).
     * Retorna lista vazia se o índice não estiver pronto.
     *
     * @param rawQuery Consulta bruta do jogador
     * @return Lista ordenada de {@link SearchResult}
     */
    public synchronized List<SearchResult> search(String rawQuery) {
        // Returns empty until the first build finishes, and again during rebuild.
        if (!ready.get()) return List.of();
        if (rawQuery == null || rawQuery.isBlank()) return List.of();

        // ── 1. Verificar se é busca por tag #tag_name ─────────────────────────
        if (TagSearchIndex.isTagSearch(rawQuery) && RenmeLixMod.config.usarBuscaPorTags) {
            // Tag results are not sorted, but are stored for tooltips and cut to maxResultados like
            // the others.
            List<SearchResult> tagResults = tagSearchIndex.search(rawQuery);
            storeResults(tagResults);
            return limitResults(tagResults);
        }

        String normalizedQuery = SearchNormalizer.normalize(rawQuery);
        if (normalizedQuery.isBlank()) return List.of();

        // ── 2. Busca exata + prefixo + substring ─────────────────────────────
        List<SearchResult> results = new ArrayList<>();
        Set<class_1792> seen = new HashSet<>();

        for (IndexEntry entry : entries) {
            MatchResult bestMatch = findBestMatch_Cheap(normalizedQuery, entry);
            // seen keeps one result per item. The cheap pass runs first, so an item matched
            // exactly or by prefix never gets a fuzzy result.
            if (bestMatch != null && seen.add(entry.item())) {
                results.add(buildResult(entry, bestMatch));
            }
        }

        // ── 3. Fuzzy (somente se poucos resultados exatos) ───────────────────
        int minResults = 5;
        // Fuzzy matching runs only when the cheap pass found fewer than 5 items.
        if (results.size() < minResults) {
            int threshold = LevenshteinMatcher.adaptiveThreshold(
                normalizedQuery.length(),
                RenmeLixMod.config.toleranciaErroDigitacao
            );

            // A threshold of 0 turns fuzzy matching off for this query.
            if (threshold > 0) {
                // Filtra candidatos pelo índice de bigramas antes do Levenshtein
                Set<Integer> candidates = findCandidatesViaBigrams(normalizedQuery);

                for (int index : candidates) {
                    IndexEntry entry = entries.get(index);
                    // Skips items already matched, because a fuzzy result for them would be
                    // dropped anyway.
                    if (seen.contains(entry.item())) continue;

                    MatchResult fuzzy = findBestMatch_Fuzzy(normalizedQuery, entry, threshold);
                    if (fuzzy != null && seen.add(entry.item())) {
                        results.add(buildResult(entry, fuzzy));
                    }
                }
            }
        }

        // ── 4. Sinônimos diretos ─────────────────────────────────────────────
        if (RenmeLixMod.config.usarSinonimos) {
            // Synonym results come last and only add items not already matched.
            addSynonymResults(normalizedQuery, results, seen);
        }

        // Ordena e salva para lookup de tooltip
        Collections.sort(results);
        // Stored before the cut, so tooltips also cover items beyond maxResultados.
        storeResults(results);

        return limitResults(results);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Métodos de matching
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Tenta encontrar o melhor match barato (exato, prefixo, substring).
     * Retorna null se nenhum termo bate — indicando que precisa de fuzzy.
     */
    private MatchResult findBestMatch_Cheap(String query, IndexEntry entry) {
        MatchResult best = null;

        for (int i = 0; i < entry.normalizedTerms().size(); i++) {
            String term     = entry.normalizedTerms().get(i);
            MatchReason reason = entry.termReasons().get(i);
            String original = entry.termOriginals().get(i);

            double score;

            // Scores are: exact 1.0, prefix 0.95, substring 0.85 × query/term length. E.g. "ferro"
            // (5 chars) inside "lingote de ferro" (16 chars) scores 0.85 × 5/16 ≈ 0.27. Substring
            // scores always stay below 0.85. The score only chooses among this entry's terms, and
            // ties keep the earlier term.
            if (term.equals(query)) {
                // Match perfeito — score 1.0
                score = 1.0;
            } else if (term.startsWith(query)) {
                // Prefixo — score 0.95
                score = 0.95;
            } else if (term.contains(query)) {
                // Substring — score proporcional ao tamanho
                score = 0.85 * ((double) query.length() / term.length());
            } else {
                continue; // Nenhum match exato/prefixo/substring para este termo
            }

            if (best == null || score > best.score()) {
                best = new MatchResult(i, reason, original, score, 0);
            }
        }

        return best;
    }

    /**
     * Tenta encontrar o melhor match via Levenshtein (fuzzy).
     *
     * Usa o bigrama pré-filtro: calcula Levenshtein somente se a query e
     * o termo compartilham pelo menos 1 bigrama.
     */
    private MatchResult findBestMatch_Fuzzy(
        String query,
        IndexEntry entry,
        int threshold
    ) {
        MatchResult best = null;

        for (int i = 0; i < entry.normalizedTerms().size(); i++) {
            String term     = entry.normalizedTerms().get(i);
            MatchReason reason = entry.termReasons().get(i);
            String original = entry.termOriginals().get(i);

            // Pré-filtro de bigramas: pula se não compartilham nenhum bigrama
            // (só aplicado quando query e termo têm >= 3 chars para não descartar matches curtos)
            int shared = SearchNormalizer.sharedBigrams(query, term);
            // Queries or terms of 2 chars or fewer skip this check. The entry itself was already
            // chosen through the bigram index.
            if (shared == 0 && query.length() > 2 && term.length() > 2) continue;

            int dist = LevenshteinMatcher.distance(query, term, threshold);
            if (dist <= threshold) {
                // Score normalizado: 1.0 - (dist / max_len) com fator de penalidade fuzzy
                double score = 0.75 * (1.0 - (double) dist / Math.max(query.length(), term.length()));
                if (best == null || score > best.score()) {
                    // The reason becomes FUZZY whatever the term's own reason was. The typed
                    // query, not the matched term, is kept as display text.
                    best = new MatchResult(i, MatchReason.FUZZY, query, score, dist);
                }
            }
        }

        return best;
    }

    /**
     * Encontra candidatos para busca fuzzy usando o índice de bigramas.
     * Retorna os índices de entries que compartilham pelo menos 1 bigrama com a query.
     *
     * Isso evita calcular Levenshtein contra todos os itens.
     */
    private Set<Integer> findCandidatesViaBigrams(String query) {
        String[] queryBigrams = SearchNormalizer.bigrams(query);
        // When the query yields no bigrams, no entry is a candidate and the fuzzy pass adds
        // nothing.
        if (queryBigrams.length == 0) return Set.of();

        // Conta quantos bigrams de cada entry compartilham com a query
        Map<Integer, Integer> bigramCount = new HashMap<>();
        for (String bg : queryBigrams) {
            List<Integer> entryIndices = bigramIndex.getOrDefault(bg, List.of());
            for (int index : entryIndices) {
                // Counts the query bigrams each entry holds. A bigram repeated in the query is
                // counted each time.
                bigramCount.merge(index, 1, Integer::sum);
            }
        }

        // Retorna entries que compartilham pelo menos 1 bigram (filtragem permissiva)
        Set<Integer> candidates = new HashSet<>();
        bigramCount.forEach((index, count) -> {
            // Every key in bigramCount has a count of at least 1, so this keeps every entry that
            // shares a bigram.
            if (count >= 1) candidates.add(index);
        });

        return candidates;
    }

    /**
     * Busca matches de sinônimo e adiciona os itens ainda não vistos ao resultado.
     */
    private void addSynonymResults(
        String normalizedQuery,
        List<SearchResult> results,
        Set<class_1792> seen
    ) {
        List<SearchResult> synResults = synonymIndex.search(normalizedQuery);
        for (SearchResult sr : synResults) {
            // The first result for an item wins. Synonym hits for items already found are dropped.
            if (seen.add(sr.item())) {
                results.add(sr);
            }
        }
    }

    /**
     * Constrói um {@link SearchResult} com o motivo apropriado a partir de um match.
     */
    private SearchResult buildResult(IndexEntry entry, MatchResult match) {
        return switch (match.reason()) {
            case EXACT   -> SearchResult.exact(entry.item());
            // A distância é a do termo que bateu, então a correção mais próxima fica com o score maior.
            case FUZZY   -> SearchResult.fuzzy(entry.item(), match.original(), match.editDistance(), match.original().length());
            // Strips the text up to the first ':'. E.g. "en_us:Diamond Sword" gives "Diamond
            // Sword".
            case ENGLISH -> SearchResult.english(entry.item(),
                match.original().contains(":") ? match.original().substring(match.original().indexOf(':') + 1) : match.original());
            case OTHER_LANG -> {
                // Limit 2 splits only at the first ':', so colons inside the name survive. Without
                // any ':', both the language and the name are the whole string.
                String[] parts = match.original().split(":", 2);
                yield SearchResult.otherLang(entry.item(), parts[0], parts.length > 1 ? parts[1] : match.original());
            }
            case SYNONYM -> SearchResult.synonym(entry.item(), match.original());
            case TECHNICAL_ID -> SearchResult.technicalId(entry.item(), match.original());
            // Only reasons without a factory above, such as TAG, carry the computed score into the
            // result.
            default -> new SearchResult(entry.item(), match.reason(), match.original(), match.score());
        };
    }

    /**
     * Armazena os resultados da última busca para lookup em tooltips.
     */
    private void storeResults(List<SearchResult> results) {
        // Cleared first so tooltips describe only the latest search. Items are held as weak keys.
        // Sob o lock do mapa, para que um tooltip nunca o leia pela metade.
        synchronized (lastResults) {
            lastResults.clear();
            for (SearchResult r : results) {
                lastResults.put(r.item(), r);
            }
        }
    }

    /**
     * Limita o número de resultados conforme a configuração {@code maxResultados}.
     */
    private List<SearchResult> limitResults(List<SearchResult> results) {
        int max = RenmeLixMod.config.maxResultados;
        // subList is a view backed by results.
        return results.size() <= max ? results : results.subList(0, max);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // API pública de consulta
    // ─────────────────────────────────────────────────────────────────────────

    public boolean isReady()    { return ready.get(); }
    public boolean isBuilding() { return building.get(); }

    /**
     * Retorna o último {@link SearchResult} para um item (para uso em tooltips).
     * Retorna null se o item não estava na última busca ou nenhuma busca foi feita.
     */
    public SearchResult getLastResultForItem(class_1792 item) {
        return lastResults.get(item);
    }

    /**
     * Converte os resultados de busca em ItemStacks para exibição no grid.
     */
    public List<class_1799> toItemStacks(List<SearchResult> results) {
        return results.stream()
            .map(r -> new class_1799(r.item()))
            .collect(Collectors.toList());
    }

    /**
     * Invalida cache e reconstrói o índice.
     */
    public synchronized void rebuild(class_310 client) {
        // ready goes false first, so searches return empty while the index is emptied and
        // refilled.
        ready.set(false);
        // Com uma construção em andamento, as listas ficam com ela: o pedido é guardado e roda
        // quando ela termina.
        if (building.get()) {
            pendingRebuild = client;
            return;
        }
        pendingRebuild = null;
        entries.clear();
        bigramIndex.clear();
        lastResults.clear();
        if (RenmeLixMod.config.usarCacheDeDisco) {
            cache.invalidate();
        }
        buildAsync(client);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tipos internos
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Entrada do índice: um item e todos os seus termos de busca normalizados.
     *
     * @param item            Item do registry
     * @param normalizedTerms Termos normalizados (prontos para matching)
     * @param termReasons     Razão de cada termo (mesma posição que normalizedTerms)
     * @param termOriginals   String original antes da normalização (para exibição)
     */
    @Environment(EnvType.CLIENT)
    private record IndexEntry(
        class_1792        item,
        List<String>      normalizedTerms,
        List<MatchReason> termReasons,
        List<String>      termOriginals
    ) {}

    /**
     * Resultado interno de um match antes de virar SearchResult.
     */
    @Environment(EnvType.CLIENT)
    private record MatchResult(
        int         termIndex,    // índice em normalizedTerms que bateu
        MatchReason reason,
        String      original,
        double      score,
        int         editDistance  // distância de Levenshtein do termo (0 fora do fuzzy)
    ) {}
}
