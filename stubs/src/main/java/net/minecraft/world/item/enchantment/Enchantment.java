// Stands in for the game's Enchantment, a value of the level's enchantment registry.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
