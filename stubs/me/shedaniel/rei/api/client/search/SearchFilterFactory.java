// Stand-in for REI's search filter registry: keeps the filter factories registered by name.
package me.shedaniel.rei.api.client.search;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class SearchFilterFactory {

    private static final SearchFilterFactory INSTANCE = new SearchFilterFactory();

    private final Map<String, Supplier<?>> factories = new ConcurrentHashMap<>();

    public static SearchFilterFactory getInstance() {
        return INSTANCE;
    }

    public void registerSearchFilterFactory(String id, Supplier<?> factory) {
        factories.put(id, factory);
    }

    /** The factory registered under {@code id}, or null. */
    public Supplier<?> getSearchFilterFactory(String id) {
        return factories.get(id);
    }
}
