// Stands in for the game's MobEffect, a value of the effect registry.
package net.minecraft.world.effect;

public final class MobEffect {
}
