// Stands in for the game's Level, here also the server level mobs spawn in: its random, and its
// registries holding the data-driven enchantments.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.enchantment.Enchantment;

public class Level implements ServerLevelAccessor {
    private final RandomSource random;
    private final RegistryAccess registryAccess;

    public Level(RandomSource random) {
        this.random = random;
        Registry<Enchantment> enchantments = new Registry<>();
        for (String id : List.of("protection", "unbreaking", "thorns", "sharpness", "knockback")) {
            enchantments.register(id, new Enchantment());
        }
        this.registryAccess = new RegistryAccess(Map.of(Registries.ENCHANTMENT, enchantments));
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
