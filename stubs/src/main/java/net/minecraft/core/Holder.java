// Stands in for the game's Holder: a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    record Reference<T>(T value) implements Holder<T> {
    }
}
