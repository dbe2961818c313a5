/*
 * Pins the rules that search relies on: query normalisation, the typo limit by query length, the
 * counts of loaded synonyms, alias and synonym suggestions, and MatchReason.format when arguments
 * are missing.
 */
package com.renmelix.renmelix;

import static com.renmelix.renmelix.TestGame.found;
import static com.renmelix.renmelix.TestGame.index;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renmelix.renmelix.search.LevenshteinMatcher;
import com.renmelix.renmelix.search.MatchReason;
import com.renmelix.renmelix.search.SynonymIndex;
import com.renmelix.renmelix.search.TagSearchIndex;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** As regras em que as buscas se apoiam, no cliente compartilhado de {@link TestGame}. */
class SearchRulesTest {

    @BeforeAll
    static void start() throws Exception {
        TestGame.start();
    }

    @Test
    void queryIgnoresCaseAccentsAndExtraBlanks() {
        // Case, the accent and the extra blanks are removed before matching, so this is an exact
        // match for the iron sword.
        assertEquals(MatchReason.EXACT, index().search("  ESPADA   de  FÉRRO ").get(0).reason());
        assertEquals("iron_sword", found("  ESPADA   de  FÉRRO ").get(0));
    }

    @Test
    void typoToleranceGrowsWithTheQueryLength() {
        // Abaixo de 3 letras nenhuma correção; até 5 letras, uma; depois, a tolerância (2)
        assertEquals(0, LevenshteinMatcher.adaptiveThreshold(2, 2));
        // tocja has 5 letters, so the limit is 1: one substitution from tocha passes, but tocah
        // needs two edits, because swapping two letters counts as two.
        assertEquals(List.of("torch"), found("tocja"));
        assertEquals(List.of(), found("tocah"));
        // 15 characters allow the full tolerance of 2: two substitutions pass, while ferpp adds a
        // third and fails.
        assertEquals(List.of("iron_sword"), found("espadq de ferrp"));
        assertEquals(List.of(), found("espadq de ferpp"));
    }

    @Test
    void unresolvedSynonymsAreCountedAndFindNothing() {
        SynonymIndex synonyms = new SynonymIndex();
        // O arquivo tem 34 sinônimos; 10 nomeiam itens que o jogo substituto não tem
        assertEquals(24, synonyms.getLoadedCount());
        assertEquals(10, synonyms.getFailedCount());
        assertEquals(List.of(), found("lanterna"));
    }

    @Test
    void suggestionsListAliasesByPrefixAndAnItemsSynonyms() {
        TagSearchIndex tags = new TagSearchIndex();
        assertEquals(List.of("#espadas"), tags.suggestAliases("es"));
        // The prefix is normalised, so Jó matches #joia.
        assertEquals(List.of("#joia"), tags.suggestAliases("Jó"));
        assertEquals(List.of("dinamite", "explosivo"), new SynonymIndex().getSynonymsForItem(TestGame.item("tnt")));
    }

    @Test
    void formatWithTooFewArgumentsGivesThePattern() {
        // With one argument for two placeholders, format returns the pattern unchanged.
        assertEquals("Encontrado via %s: '%s'", MatchReason.OTHER_LANG.format("es_es"));
    }
}
