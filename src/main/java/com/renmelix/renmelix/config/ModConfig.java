package com.renmelix.renmelix.config;

import com.renmelix.renmelix.RenmeLixMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuração do mod, lida de {@code config/renmelix.json}.
 *
 * Os valores padrão ligam todos os recursos, exceto {@code buscarTodosIdiomas}.
 */
@Environment(EnvType.CLIENT)
public class ModConfig {

    private static final String CONFIG_FILE = "renmelix.json";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Número máximo de itens mostrados por busca. */
    public int maxResultados = 100;
    /** Espera, em ms, após a última tecla antes de buscar. */
    public int debounceMs = 150;
    /** Máximo de edições para corrigir um erro de digitação; 0 desliga a busca fuzzy. */
    public int toleranciaErroDigitacao = 2;
    public boolean buscarEmIngles = true;
    public boolean buscarTodosIdiomas = false;
    public boolean indexarIdTecnico = true;
    public boolean usarSinonimos = true;
    public boolean usarBuscaPorTags = true;
    public boolean usarCacheDeDisco = true;
    /** Códigos de idioma extras a indexar (ex: "es_es"). */
    public List<String> idiomasAdicionais = new ArrayList<>();

    /**
     * Lê a configuração do disco. Se o arquivo não existe, grava os valores padrão;
     * se não puder ser lido, usa os padrões.
     */
    public static ModConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILE);

        if (!Files.exists(path)) {
            ModConfig defaults = new ModConfig();
            try {
                Files.createDirectories(path.getParent());
                try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    GSON.toJson(defaults, writer);
                }
            } catch (Exception e) {
                RenmeLixMod.LOGGER.warn("[RenmeLix] Não foi possível gravar a configuração padrão: {}", e.getMessage());
            }
            return defaults;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            ModConfig config = GSON.fromJson(reader, ModConfig.class);
            // Arquivo vazio: o Gson devolve null
            return config != null ? config : new ModConfig();
        } catch (Exception e) {
            RenmeLixMod.LOGGER.warn("[RenmeLix] Configuração ilegível, usando padrões: {}", e.getMessage());
            return new ModConfig();
        }
    }

    @Override
    public String toString() {
        return "ModConfig{maxResultados=" + maxResultados
                + ", debounceMs=" + debounceMs
                + ", toleranciaErroDigitacao=" + toleranciaErroDigitacao
                + ", buscarEmIngles=" + buscarEmIngles
                + ", buscarTodosIdiomas=" + buscarTodosIdiomas
                + ", indexarIdTecnico=" + indexarIdTecnico
                + ", usarSinonimos=" + usarSinonimos
                + ", usarBuscaPorTags=" + usarBuscaPorTags
                + ", usarCacheDeDisco=" + usarCacheDeDisco
                + ", idiomasAdicionais=" + idiomasAdicionais + "}";
    }
}
