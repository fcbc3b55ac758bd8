// Stands in for the game's RegistryAccess: the data-driven registries of a level, by registry key.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    public RegistryAccess(Map<? extends ResourceKey<?>, ? extends Registry<?>> registries) {
        this.registries = Map.copyOf(registries);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) registries.get(key));
    }
}
