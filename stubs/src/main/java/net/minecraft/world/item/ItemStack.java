// Stands in for the game's ItemStack: one item with its enchantments; a stack of air is empty.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item(false));

    private final Item item;
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == EMPTY.item;
    }

    public Item getItem() {
        return item;
    }

    // As in the game, a stack that already holds an enchantment is no longer enchantable.
    public boolean isEnchantable() {
        return item.enchantable && enchantments.isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public Map<Holder<Enchantment>, Integer> getEnchantments() {
        return enchantments;
    }
}
