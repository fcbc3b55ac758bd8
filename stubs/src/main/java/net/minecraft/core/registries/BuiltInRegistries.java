// Stands in for the game's BuiltInRegistries: the entity types, items and effects the mod and the stand-in game name.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>();

    static {
        ENTITY_TYPE.register("zombie", new EntityType<>(Zombie::new));
        // Husk and stray are built as a plain Zombie and AbstractSkeleton here, and piglin as a
        // bare PathfinderMob, while the game gives each its own subclass.
        ENTITY_TYPE.register("husk", new EntityType<>(Zombie::new));
        ENTITY_TYPE.register("drowned", new EntityType<>(Drowned::new));
        ENTITY_TYPE.register("skeleton", new EntityType<>(AbstractSkeleton::new));
        ENTITY_TYPE.register("stray", new EntityType<>(AbstractSkeleton::new));
        ENTITY_TYPE.register("piglin", new EntityType<>(PathfinderMob::new));

        ITEM.register("air", ItemStack.EMPTY.getItem());
        for (String material : List.of("leather", "chainmail", "iron", "golden")) {
            for (String piece : List.of("helmet", "chestplate", "leggings", "boots")) {
                ITEM.register(material + "_" + piece, new Item(true));
            }
        }
        for (String material : List.of("wooden", "stone", "iron", "golden")) {
            ITEM.register(material + "_sword", new Item(true));
        }
        // What the vanilla equipment roll hands out; the stick is the one item that takes no enchantment.
        ITEM.register("diamond_helmet", new Item(true));
        ITEM.register("stick", new Item(false));

        MOB_EFFECT.register("resistance", new MobEffect());
        MOB_EFFECT.register("speed", new MobEffect());
    }

    private BuiltInRegistries() {
    }
}
