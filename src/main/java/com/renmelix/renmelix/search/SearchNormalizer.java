package com.renmelix.renmelix.search;

import java.text.Normalizer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Normaliza textos para comparação: minúsculas, sem acentos, espaços simples.
 *
 * Mantém {@code :}, {@code _}, {@code #} e dígitos, porque IDs técnicos e de tags
 * também passam por aqui.
 */
@Environment(EnvType.CLIENT)
public final class SearchNormalizer {

    private SearchNormalizer() {}

    /** Normaliza um texto; null vira "". */
    public static String normalize(String text) {
        if (text == null) return "";
        String lower = text.toLowerCase(Locale.ROOT);
        // NFD separa a letra do acento; as marcas combinantes são descartadas
        String noAccents = Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return noAccents.trim().replaceAll("\\s+", " ");
    }

    /** Pares de caracteres vizinhos; vazio para textos com menos de 2 caracteres. */
    public static String[] bigrams(String text) {
        if (text == null || text.length() < 2) return new String[0];
        String[] result = new String[text.length() - 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = text.substring(i, i + 2);
        }
        return result;
    }

    /** Conta os bigramas distintos de {@code a} que aparecem em {@code b}. */
    public static int sharedBigrams(String a, String b) {
        Set<String> distinct = new HashSet<>();
        int shared = 0;
        for (String bigram : bigrams(a)) {
            if (distinct.add(bigram) && b.contains(bigram)) shared++;
        }
        return shared;
    }
}
