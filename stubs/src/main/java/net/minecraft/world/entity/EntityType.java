// Stands in for the game's EntityType: creates mobs of one registered type.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Mob> {
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }
}
