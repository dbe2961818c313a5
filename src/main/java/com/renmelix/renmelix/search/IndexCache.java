package com.renmelix.renmelix.search;

import com.renmelix.renmelix.RenmeLixMod;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_155;

/**
 * Gerencia a persistência do índice de busca em disco.
 *
 * O cache é invalidado quando o fingerprint muda, que ocorre quando:
 * - A versão do Minecraft muda
 * - Um mod é adicionado, removido ou tem sua versão alterada
 * - A lista de idiomas indexados muda
 * - A versão do cache (CACHE_VERSION) muda
 *
 * Formato: JSON simples via Gson.
 */
@Environment(EnvType.CLIENT)
public class IndexCache {

    /**
     * This path is resolved under the Fabric config directory. Despite the .dat extension, the
     * contents are JSON.
     */
    private static final String CACHE_FILE = "renmelix/cache_index.dat";
    /**
     * This value is part of the fingerprint. Raising it makes every existing cache file mismatch
     * and forces a rebuild.
     */
    private static final int CACHE_VERSION = 3;

    private static final Gson GSON = new Gson();

    private final Path cachePath;

    public IndexCache() {
        this.cachePath = FabricLoader.getInstance().getConfigDir().resolve(CACHE_FILE);
    }

    /**
     * Gera o fingerprint atual do ambiente, incluindo a lista de idiomas indexados.
     */
    public String computeFingerprint(List<String> indexedLanguages) {
        StringBuilder sb = new StringBuilder();
        sb.append("mc:").append(getMinecraftVersion()).append(";");

        sb.append("mods:");
        // Entries are "id@version", sorted, so mod load order does not change the fingerprint.
        // Each entry is followed by a comma, including the last.
        FabricLoader.getInstance().getAllMods().stream()
                .map(m -> m.getMetadata().getId() + "@" + m.getMetadata().getVersion())
                .sorted()
                .forEach(mod -> sb.append(mod).append(","));
        sb.append(";");

        // Languages are joined in the order given, not sorted. The same languages in another order
        // produce a different fingerprint and cause a rebuild.
        sb.append("langs:").append(String.join(",", indexedLanguages)).append(";");

        // Inclui CACHE_VERSION no fingerprint: qualquer mudança de schema força rebuild
        sb.append("cacheV:").append(CACHE_VERSION).append(";");

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            // SHA-256 gives 32 bytes, or 64 hex characters. Only the first 16 are kept, which is
            // 64 bits.
            for (byte b : hash) hexString.append(String.format("%02x", b));
            return hexString.toString().substring(0, 16);
        } catch (Exception e) {
            // This fallback is the hex of String.hashCode, at most 8 characters. It never equals a
            // 16-character digest, so switching between the two paths only causes a rebuild.
            return Integer.toHexString(sb.toString().hashCode());
        }
    }

    private String getMinecraftVersion() {
        try {
            return class_155.method_16673().method_48019();
        } catch (Exception e) {
            // If the version lookup throws, "unknown" is used, so the fingerprint can still be
            // computed.
            return "unknown";
        }
    }

    // --- Modelo serializável ---

    @Environment(EnvType.CLIENT)
    private static class CacheData {
        /**
         * The field names are the JSON keys. If "fingerprint" is renamed, older files load with a
         * null fingerprint and are treated as corrupted.
         */
        String fingerprint;
        long buildTimestamp;
        Map<String, List<String>> itemNames;  // nomes compactos por item
        Map<String, List<String>> itemReasons; // razões de sinônimo por item
    }

    /**
     * Payload retornado ao carregar o cache: contém tanto os nomes compactos quanto as razões.
     */
    @Environment(EnvType.CLIENT)
    public record CachePayload(Map<String, List<String>> itemNames, Map<String, List<String>> itemReasons) {}

    /**
     * Carrega o cache se válido.
     * Retorna Optional vazio se ausente, corrompido ou fingerprint desatualizado.
     */
    public Optional<CachePayload> load(String currentFingerprint) {
        if (!Files.exists(cachePath)) {
            RenmeLixMod.LOGGER.info("[RenmeLix] Cache não encontrado — será construído.");
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(cachePath, StandardCharsets.UTF_8)) {
            CacheData data = GSON.fromJson(reader, CacheData.class);

            // Gson returns null for empty input. A file without a fingerprint is rejected the same
            // way as a corrupted one.
            if (data == null || data.fingerprint == null) {
                RenmeLixMod.LOGGER.info("[RenmeLix] Cache corrompido — reconstruindo.");
                return Optional.empty();
            }

            if (!data.fingerprint.equals(currentFingerprint)) {
                RenmeLixMod.LOGGER.info("[RenmeLix] Cache desatualizado (fingerprint diferente) — reconstruindo.");
                return Optional.empty();
            }

            RenmeLixMod.LOGGER.info("[RenmeLix] Cache válido carregado (construído em {}).",
                    new Date(data.buildTimestamp));
            // itemNames and itemReasons are passed through unchecked. Either one is null if its
            // key is missing from the file.
            return Optional.of(new CachePayload(data.itemNames, data.itemReasons));

        } catch (Exception e) {
            RenmeLixMod.LOGGER.warn("[RenmeLix] Erro ao carregar cache: {}", e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Salva os nomes compactos e razões pré-processados no cache.
     */
    public void save(String fingerprint, Map<String, List<String>> itemNames,
                     Map<String, List<String>> itemReasons) {
        try {
            // Creates the "renmelix" folder under the config directory if it is not there
            // yet.
            Files.createDirectories(cachePath.getParent());

            CacheData data = new CacheData();
            data.fingerprint = fingerprint;
            data.buildTimestamp = System.currentTimeMillis();
            data.itemNames = itemNames;
            data.itemReasons = itemReasons;

            // The file is overwritten in place. A partial file left by an interrupted write fails
            // to parse on the next load, which then rebuilds.
            try (Writer writer = Files.newBufferedWriter(cachePath, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }

            RenmeLixMod.LOGGER.info("[RenmeLix] Cache salvo em: {}", cachePath);
        } catch (IOException e) {
            RenmeLixMod.LOGGER.warn("[RenmeLix] Não foi possível salvar cache: {}", e.getMessage());
        }
    }

    /**
     * Força invalidação do cache (próximo boot reconstrói o índice).
     */
    public void invalidate() {
        try {
            // This does not fail when the file is already absent.
            Files.deleteIfExists(cachePath);
            RenmeLixMod.LOGGER.info("[RenmeLix] Cache invalidado.");
        } catch (IOException e) {
            RenmeLixMod.LOGGER.warn("[RenmeLix] Não foi possível invalidar cache: {}", e.getMessage());
        }
    }
}
