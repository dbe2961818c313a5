/*
 * Replaces the creative screen's search with ItemSearchIndex results. At the head of search(), it
 * checks that the tab passes, the query is not blank and the index is ready. If so, it refills the
 * handler's list field_2897 with one new stack per result, in result order, resets field_2890 and
 * method_2473 to 0, and cancels the original method. In every other case, including an exception
 * while searching, it returns without cancelling, so the original search runs.
 */
package com.renmelix.renmelix.mixin;

import com.renmelix.renmelix.RenmeLixMod;
import com.renmelix.renmelix.search.ItemSearchIndex;
import com.renmelix.renmelix.search.SearchResult;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_465;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin que injeta a busca inteligente na CreativeInventoryScreen.
 *
 * Estratégia: intercepta o caminho de busca via @Inject em search().
 */
@Environment(EnvType.CLIENT)
@Mixin(class_481.class)
public abstract class CreativeSearchMixin extends class_465<class_481.class_483> {

    @Shadow private class_342 field_2894;
    @Shadow private float field_2890;

    @Shadow
    private static class_1761 field_2896;

    public CreativeSearchMixin(class_481.class_483 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    /**
     * cancellable = true is what allows ci.cancel() further down.
     */
    @Inject(method = "search", at = @At("HEAD"), cancellable = true)
    private void renmeLix_onSearch(CallbackInfo ci) {
        // Só filtra na aba de itens criativo
        if (field_2896 != null) {
            // A null field_2896 skips this check, so filtering still goes ahead.
            if (field_2896.method_47312() != class_1761.class_7916.field_41055) {
                return;
            }
        }

        if (field_2894 == null) return;

        String query = field_2894.method_1882();
        if (query == null || query.isBlank()) return;

        ItemSearchIndex index = ItemSearchIndex.getInstance();
        if (!index.isReady()) return; // deixa o comportamento vanilla passar

        try {
            List<SearchResult> results = index.search(query);

            // The list is cleared before refilling, so no earlier entries remain alongside the
            // results.
            field_2797.field_2897.clear();
            for (SearchResult result : results) {
                field_2797.field_2897.add(new class_1799(result.item()));
            }

            // Both the shadowed field_2890 and the handler's method_2473 get 0.0F once the list
            // has been replaced.
            this.field_2890 = 0.0F;
            this.field_2797.method_2473(0.0F);

            // Impede a busca vanilla de executar após a nossa substituição
            ci.cancel();

        } catch (Exception e) {
            RenmeLixMod.LOGGER.warn("[RenmeLix] Erro ao aplicar busca: {}", e.getMessage());
            // Não cancela → fallback para busca vanilla
        }
    }
}
