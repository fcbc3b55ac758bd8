// Stands in for the game's dedicated server main and the loader's mod construction: builds the mod
// named by --mod, starts the server, spawns each mob id given and prints what each mob wears.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public final class Main {
    private static final List<EquipmentSlot> SHOWN_SLOTS = List.of(
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND);

    private Main() {
    }

    /**
     * Unlike the game's server main, which parses its own options and runs a dedicated server
     * until stopped, this one takes --mod, --seed and mob ids. It posts a single
     * ServerStartingEvent and returns once every mob is printed.
     */
    public static void main(String[] arguments) throws ReflectiveOperationException {
        String modClass = null;
        long seed = new Random().nextLong();
        List<String> mobIds = new ArrayList<>();
        for (int i = 0; i < arguments.length; i++) {
            switch (arguments[i]) {
                case "--mod" -> modClass = arguments[++i];
                case "--seed" -> seed = Long.parseLong(arguments[++i]);
                default -> mobIds.add(arguments[i]);
            }
        }
        IEventBus modBus = BusBuilder.builder().build();
        // The mod is built straight from its IEventBus constructor, with no loader discovering it.
        Class.forName(modClass).getConstructor(IEventBus.class).newInstance(modBus);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());

        Level level = new Level(RandomSource.create(seed));
        Registry<Enchantment> enchantments = level.registryAccess().registry(Registries.ENCHANTMENT).orElseThrow();
        for (int i = 0; i < mobIds.size(); i++) {
            String id = mobIds.get(i);
            ResourceLocation location = ResourceLocation.tryParse(id);
            Optional<EntityType<?>> type = location == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(location);
            if (type.isEmpty()) {
                System.err.println("ERROR: " + id + " is no entity type; not spawned");
                continue;
            }
            Mob mob = type.get().create(level);
            mob.setPos(i * 16, 64, 0);
            mob.finalizeSpawn(level, new DifficultyInstance(), MobSpawnType.NATURAL, null);

            StringBuilder line = new StringBuilder(location.toString());
            for (EquipmentSlot slot : SHOWN_SLOTS) {
                ItemStack stack = mob.getItemBySlot(slot);
                line.append(' ').append(slot.name().toLowerCase()).append('=');
                line.append(stack.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(stack.getItem()));
                stack.getEnchantments().forEach((enchantment, enchantmentLevel) ->
                    line.append('[').append(enchantments.getKey(enchantment.value())).append(' ').append(enchantmentLevel).append(']'));
            }
            for (MobEffectInstance effect : mob.getActiveEffects()) {
                line.append(" effect=").append(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()))
                    .append(" amplifier=").append(effect.getAmplifier())
                    .append(" ticks=").append(effect.getDuration());
            }
            System.out.println(line);
        }
    }
}
