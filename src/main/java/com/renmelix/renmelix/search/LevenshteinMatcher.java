package com.renmelix.renmelix.search;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Distância de edição (Levenshtein) para tolerar erros de digitação.
 */
@Environment(EnvType.CLIENT)
public final class LevenshteinMatcher {

    private LevenshteinMatcher() {}

    /**
     * Distância de edição entre {@code a} e {@code b} (inserção, remoção, substituição).
     * Para cedo e devolve {@code max + 1} quando a distância certamente passa de {@code max}.
     */
    public static int distance(String a, String b, int max) {
        if (Math.abs(a.length() - b.length()) > max) return max + 1;

        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;

        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            int rowMin = current[0];
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
                rowMin = Math.min(rowMin, current[j]);
            }
            // Nenhuma célula da linha cabe no limite: a distância final também não cabe
            if (rowMin > max) return max + 1;
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }

    /**
     * Limite de edições para uma consulta: nenhuma abaixo de 3 caracteres, no máximo 1
     * até 5 caracteres, e nunca mais que a tolerância configurada.
     */
    public static int adaptiveThreshold(int queryLength, int tolerance) {
        if (queryLength < 3) return 0;
        int allowed = queryLength <= 5 ? 1 : tolerance;
        return Math.max(0, Math.min(allowed, tolerance));
    }
}
