// Stand-in for REI's EntryStack: one entry of REI's list, holding an item stack.
package me.shedaniel.rei.api.common.entry;

public record EntryStack<T>(T value) {

    @SuppressWarnings("unchecked")
    public <A> A castValue() {
        return (A) value;
    }
}
