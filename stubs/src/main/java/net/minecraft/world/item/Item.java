// Stands in for the game's Item: a registered item type, which may or may not take enchantments.
package net.minecraft.world.item;

public class Item {
    final boolean enchantable;

    public Item(boolean enchantable) {
        this.enchantable = enchantable;
    }
}
