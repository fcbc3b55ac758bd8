// Stands in for the game's Registries: the keys of the registries the mod looks up.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.enchantment.Enchantment;

public final class Registries {
    public static final ResourceKey<Registry<Enchantment>> ENCHANTMENT = ResourceKey.createRegistryKey(ResourceLocation.tryParse("enchantment"));
    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT = ResourceKey.createRegistryKey(ResourceLocation.tryParse("mob_effect"));

    private Registries() {
    }
}
