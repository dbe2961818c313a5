package com.renmelix.renmelix.search;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;

/**
 * Representa um resultado de busca: o item encontrado e
 * o motivo (razao) pelo qual ele corresponde a consulta.
 *
 * Implementa Comparable pelo score - quanto maior o score,
 * mais relevante e o item.
 */
@Environment(EnvType.CLIENT)
public record SearchResult(
        class_1792 item,
        MatchReason reason,
        String matchedTerm, // Termo que gerou o match (para exibir no tooltip)
        double score // Relevancia do resultado
        ) implements Comparable<SearchResult> {

    /** Cria um resultado de match exato. */
    public static SearchResult exact(class_1792 item) {
        // The fixed scores rank exact 1.0 first, then synonym and technical ID at 0.95, English
        // and tag at 0.9, and other language at 0.85.
        return new SearchResult(item, MatchReason.EXACT, null, 1.0);
    }

    /** Cria um resultado de match fuzzy com score baseado na distancia. */
    public static SearchResult fuzzy(class_1792 item, String originalQuery, int editDistance, int queryLen) {
        // Score decresce com a distancia de edicao
        double score = 1.0 - ((double) editDistance / Math.max(queryLen, 1));
        // Score is 1 minus distance divided by length, scaled by 0.8, so a fuzzy match tops out at
        // 0.8 and ranks below every fixed kind. For example, distance 1 and length 5 give 0.8 *
        // 0.8 = 0.64. A length of 0 is treated as 1, and a distance larger than the length gives a
        // score below zero.
        return new SearchResult(item, MatchReason.FUZZY, originalQuery, score * 0.8);
    }

    /** Cria um resultado de match no nome em ingles. */
    public static SearchResult english(class_1792 item, String englishName) {
        return new SearchResult(item, MatchReason.ENGLISH, englishName, 0.9);
    }

    /** Cria um resultado de match em outro idioma. */
    public static SearchResult otherLang(class_1792 item, String langCode, String name) {
        return new SearchResult(item, MatchReason.OTHER_LANG, langCode + ": " + name, 0.85);
    }

    /** Cria um resultado de match via sinonimo. */
    public static SearchResult synonym(class_1792 item, String synonymUsed) {
        return new SearchResult(item, MatchReason.SYNONYM, synonymUsed, 0.95);
    }

    /** Cria um resultado de match via tag/alias. */
    public static SearchResult tag(class_1792 item, String tagName) {
        return new SearchResult(item, MatchReason.TAG, tagName, 0.9);
    }

    /** Cria um resultado de match por ID tecnico. */
    public static SearchResult technicalId(class_1792 item, String id) {
        return new SearchResult(item, MatchReason.TECHNICAL_ID, id, 0.95);
    }

    /**
     * Formata o tooltip para exibir ao lado do item na lista.
     * Retorna null se o motivo do match nao deve exibir tooltip.
     */
    public String tooltipText() {
        if (!reason.shouldShowTooltip())
            return null;

        return switch (reason) {
            case FUZZY -> reason.format(matchedTerm);
            case ENGLISH -> reason.format(matchedTerm);
            case OTHER_LANG -> {
                // matchedTerm formato: "codigo_idioma: nome"
                String[] parts = matchedTerm != null ? matchedTerm.split(": ", 2) : new String[] { "", "" };
                // Splitting with limit 2 keeps a name that itself contains ": " whole. If the
                // separator is absent, parts has one element and the whole term is used as the
                // name. A null term gives two empty strings.
                yield reason.format(parts[0], parts.length > 1 ? parts[1] : matchedTerm);
            }
            case SYNONYM -> reason.format(matchedTerm);
            case TAG -> reason.format(matchedTerm);
            case TECHNICAL_ID -> reason.format(matchedTerm);
            // EXACT and any reason not listed here yield null, even when shouldShowTooltip is
            // true.
            default -> null;
        };
    }

    /**
     * Comparacao por score - maior score = mais relevante.
     */
    @Override
    public int compareTo(SearchResult other) {
        // Maior score primeiro
        return Double.compare(other.score, this.score);
    }
}
