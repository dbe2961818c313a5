package com.renmelix.renmelix.search;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Representa o motivo pelo qual um item foi incluído no resultado da busca.
 * Cada razão define o tooltip que será exibido ao jogador.
 */
@Environment(EnvType.CLIENT)
public enum MatchReason {

    /** Match exato no idioma configurado */
    EXACT(""),

    /** Match via correção de digitação (Levenshtein) */
    FUZZY("Corrigido de: '%s'"),

    /** Match via nome em inglês */
    ENGLISH("Encontrado via inglês: '%s'"),

    /** Match via outro idioma configurado */
    OTHER_LANG("Encontrado via %s: '%s'"),

    /** Match via sinônimo configurado */
    SYNONYM("Sinônimo de: '%s'"),

    /** Match via tag (#spears, #axes, etc.) */
    TAG("Encontrado via tag: %s"),

    /** Match via ID técnico do item (ex: iron_sword) */
    TECHNICAL_ID("ID técnico: '%s'");

    /** String formatável do tooltip. Deixada vazia para EXACT (sem informação extra). */
    public final String messageFormat;

    MatchReason(String messageFormat) {
        this.messageFormat   = messageFormat;
    }

    /**
     * Indica se essa razão gera mensagem de tooltip ao jogador.
     * EXACT não gera mensagem porque o item já "faz sentido" no idioma ativo.
     */
    public boolean shouldShowTooltip() {
        // Every reason except EXACT produces a tooltip line.
        return this != EXACT;
    }

    /**
     * Formata a mensagem de tooltip com os argumentos fornecidos.
     * Para EXACT retorna string vazia.
     *
     * @param args Argumentos para o formatador (ex: lang name, nome original)
     */
    public String format(Object... args) {
        // EXACT's empty pattern returns "" without calling String.format.
        if (messageFormat.isEmpty()) return "";
        try {
            return String.format(messageFormat, args);
        } catch (Exception e) {
            // A format failure, such as giving fewer than two arguments (language, then name) for
            // OTHER_LANG, returns the raw pattern instead of throwing.
            return messageFormat; // fallback sem formatação
        }
    }
}
