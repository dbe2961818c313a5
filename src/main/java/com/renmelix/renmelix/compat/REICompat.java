package com.renmelix.renmelix.compat;

import com.renmelix.renmelix.RenmeLixMod;
import com.renmelix.renmelix.search.ItemSearchIndex;
import com.renmelix.renmelix.search.SearchResult;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/**
 * Compatibilidade com Roughly Enough Items (REI).
 *
 * Esta classe é um wrapper opcional — carregada apenas se REI estiver presente.
 */
@Environment(EnvType.CLIENT)
public class REICompat {

    /**
     * Holds the items matched by the last query. An empty set means no filtering, and every entry
     * passes.
     */
    @Environment(EnvType.CLIENT)
    public static class RenmeLixSearchFilterProxy {

        private Set<class_1792> matchedItems = Set.of();
        private String lastQuery = "";

        /**
         * This fails open: it returns true when there is no filter, when the entry holds no item
         * stack, or when reflection throws. A broken lookup shows every entry rather than hiding
         * them.
         */
        public boolean matches(Object entryStack) {
            if (matchedItems.isEmpty()) return true;
            try {
                // castValue is looked up by reflection on every call, because the REI entry type
                // is never referenced at compile time.
                Method castValue = entryStack.getClass().getMethod("castValue");
                Object itemStack = castValue.invoke(entryStack);
                if (!(itemStack instanceof class_1799 stack)) return true;
                return matchedItems.contains(stack.method_7909());
            } catch (Exception e) {
                return true;
            }
        }

        public void updateFilter(String query) {
            // A blank query clears both fields, so the next non-blank query always recomputes,
            // even if it equals the one before.
            if (query == null || query.isBlank()) {
                this.matchedItems = Set.of();
                this.lastQuery = "";
                return;
            }
            // A repeat of the same query keeps the current set and does not search again.
            if (query.equals(lastQuery)) return;
            lastQuery = query;

            ItemSearchIndex index = ItemSearchIndex.getInstance();
            if (!index.isReady()) {
                // Esquece a consulta também, para que a mesma consulta seja buscada de novo quando o
                // índice ficar pronto.
                this.matchedItems = Set.of();
                this.lastQuery = "";
                return;
            }

            List<SearchResult> results = index.search(query);
            // Collecting into a set drops duplicate items and the result order. Only membership is
            // used.
            this.matchedItems = results.stream()
                    .map(SearchResult::item)
                    .collect(Collectors.toSet());
        }

        public boolean isActive() {
            return !lastQuery.isBlank() && ItemSearchIndex.getInstance().isReady();
        }

        public String getFilterDescription() {
            return "Busca Inteligente: fuzzy + sinônimos + tags";
        }
    }

    /**
     * Registra o proxy de filtro de busca no REI via API por reflexão.
     * Se a API não estiver disponível, apenas loga o aviso.
     */
    public static void register() {
        RenmeLixMod.LOGGER.info("[RenmeLix] Registrando compat com REI (via reflexão)...");

        try {
            // First route: a factory found by reflection, registered under "renmelix". The
            // supplier creates a new proxy on each call. On success this returns early and the
            // fallback below is skipped.
            Class<?> factoryClass = Class.forName("me.shedaniel.rei.api.client.search.SearchFilterFactory");

            Object factory = factoryClass.getMethod("getInstance").invoke(null);
            Method register = factoryClass.getMethod("registerSearchFilterFactory",
                    String.class, Supplier.class);

            register.invoke(factory, "renmelix",
                    (Supplier<Object>) RenmeLixSearchFilterProxy::new);

            RenmeLixMod.LOGGER.info("[RenmeLix] REI SearchFilterFactory registrado com sucesso.");
            return;
        } catch (ClassNotFoundException e) {
            RenmeLixMod.LOGGER.debug("[RenmeLix] REI SearchFilterFactory não encontrado, tentando alternativa...");
        } catch (Exception e) {
            RenmeLixMod.LOGGER.warn("[RenmeLix] Falha ao registrar via SearchFilterFactory: {}", e.getMessage());
        }

        try {
            // This only detects that the plugin API exists. Nothing is registered on this path.
            Class.forName("me.shedaniel.rei.api.client.plugins.REIClientPlugin");
            RenmeLixMod.LOGGER.info("[RenmeLix] REI detectado — compat parcial ativa (sem SearchFilter direto).");
        } catch (ClassNotFoundException e) {
            RenmeLixMod.LOGGER.warn("[RenmeLix] API do REI não encontrada. Compat não registrada.");
        }
    }
}
