// Stands in for the game's Registry: ids mapped to values in registration order, and back.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /**
     * A repeated id here quietly replaces the earlier entry, whereas the game's registry refuses a
     * duplicate key.
     */
    public void register(String id, T value) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        byId.put(location, new Holder.Reference<>(value));
        byValue.put(value, location);
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id)).map(Holder::value);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.location()));
    }
}
