/*
 * Client entrypoint that loads the config, starts the search index build once the client has
 * started, and adds a tooltip line showing the item's last search result text. The tooltip hook
 * and the creative search both read the same ItemSearchIndex singleton and do nothing until it
 * reports ready, so tooltips shown during the asynchronous build stay unchanged. REI compatibility
 * is registered only when that mod is loaded, and a failure there is logged rather than thrown.
 */
package com.renmelix.renmelix;

import com.renmelix.renmelix.compat.REICompat;
import com.renmelix.renmelix.config.ModConfig;
import com.renmelix.renmelix.search.ItemSearchIndex;
import com.renmelix.renmelix.search.SearchResult;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entrypoint principal do mod Busca Inteligente.
 * Runs on the CLIENT side — initializes the search engine and compatibility hooks.
 */
@Environment(EnvType.CLIENT)
public class RenmeLixMod implements ClientModInitializer {

    public static final String MOD_ID = "renmelix";
    /**
     * Shared logger that the compat, mixin and cache classes also write through.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Config global
    public static ModConfig config;

    @Override
    public void onInitializeClient() {
        LOGGER.info("[RenmeLix] Iniciando...");

        // Carrega configuração
        config = ModConfig.load();
        LOGGER.info("[RenmeLix] Configuração carregada: {}", config);

        // Inicializa o índice de busca quando o cliente estiver pronto
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            LOGGER.info("[RenmeLix] Cliente iniciado — construindo índice de busca...");
            // The build waits for CLIENT_STARTED and runs asynchronously, so isReady() stays false
            // for a while after startup.
            ItemSearchIndex.getInstance().buildAsync(client);
        });

        // Registra hook de tooltip: mostra o texto do último resultado de busca do item
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            // Any exception below is swallowed, so a failed lookup leaves the tooltip as it was
            // instead of reaching the caller.
            try {
                ItemSearchIndex index = ItemSearchIndex.getInstance();
                if (!index.isReady()) return;

                // The lookup uses the stack's method_7909() value, so every stack with the same
                // value gets the same line; null means nothing was recorded for it.
                SearchResult result = index.getLastResultForItem(stack.method_7909());
                if (result == null) return;

                String tooltipText = result.tooltipText();
                if (tooltipText == null || tooltipText.isBlank()) return;

                // The line has two parts: the prefix in one style, then the result text appended
                // with a different style that also sets method_10978(true).
                class_2561 tooltipLine = class_2561.method_43470("🔍 ")
                        .method_10862(class_2583.field_24360
                                .method_10977(class_124.field_1063))
                        .method_10852(class_2561.method_43470(tooltipText)
                                .method_10862(class_2583.field_24360
                                        .method_10977(class_124.field_1080)
                                        .method_10978(true)));
                lines.add(tooltipLine);
            } catch (Exception e) {
                // Silencia falhas de tooltip para não quebrar UI
            }
        });

        // Registra compat REI se disponível
        if (FabricLoader.getInstance().isModLoaded("roughlyenoughitems")) {
            LOGGER.info("[RenmeLix] REI detectado — registrando compatibilidade...");
            try {
                // Any exception is logged as a warning, and initialization still goes on to the
                // final log line.
                REICompat.register();
            } catch (Exception e) {
                LOGGER.warn("[RenmeLix] Falha ao registrar compat com REI: {}", e.getMessage());
            }
        }

        LOGGER.info("[RenmeLix] Inicialização concluída.");
    }
}
