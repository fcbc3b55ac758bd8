/*
 * Fits an applicable mob with armor, a main-hand weapon, enchantments and status effects, all
 * drawn from the current ArmorSpawnConfig snapshot. applyConfiguredLoadout empties the four armor
 * slots, then runs the armor, weapon and status effect steps in that order. The armor step tries
 * one cumulative full-set roll first and falls back to an independent roll for each slot. Each
 * piece this class equips goes through enchantment rolls and gets a fixed drop chance. Items and
 * effects come from the built-in registries, while enchantments are looked up through the mob's
 * level, and all logging goes through debug(), which is gated by the config's debug flag.
 */
package com.eldevex.strongerarmoredmobs;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.slf4j.Logger;

public final class CustomArmorSpawner {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Set on each slot this class fills, replacing that slot's previous drop chance; slots left
     * empty keep whatever chance they had.
     */
    private static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;
    /**
     * The keys match ArmorSpawnConfig's valid slot names. Map.of has no defined iteration order,
     * so the order in which slots are rolled, and which random numbers each slot consumes, is not
     * fixed.
     */
    private static final Map<String, EquipmentSlot> SLOTS = Map.of(
        "head", EquipmentSlot.HEAD,
        "chest", EquipmentSlot.CHEST,
        "legs", EquipmentSlot.LEGS,
        "feet", EquipmentSlot.FEET
    );

    private CustomArmorSpawner() {
    }

    /**
     * Looks up the entity type's registry id and asks the snapshot current at call time whether
     * that id is listed.
     */
    public static boolean shouldReplaceVanillaArmor(Mob mob) {
        ResourceLocation entityTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        boolean applicable = ArmorSpawnConfig.get().isApplicable(entityTypeId);
        debug("Applicability check: mob={}, applicable={}", entityTypeId, applicable);
        return applicable;
    }

    /**
     * Order matters here. The armor slots are emptied first, so a slot whose rolls all miss ends
     * up empty rather than keeping earlier armor. The main hand is not cleared, so a weapon step
     * that equips nothing leaves its current item. Status effects come last and do not depend on
     * the equipment.
     */
    public static void applyConfiguredLoadout(Mob mob, RandomSource random) {
        debug("Applying configured loadout to mob={} at {}", BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()), mob.blockPosition());
        clearArmorSlots(mob);
        applyConfiguredArmor(mob, random);
        applyConfiguredWeapon(mob, random);
        applyConfiguredStatusEffects(mob, random);
        debug(
            "Finished loadout: head={}, chest={}, legs={}, feet={}, mainhand={}",
            itemId(mob.getItemBySlot(EquipmentSlot.HEAD)),
            itemId(mob.getItemBySlot(EquipmentSlot.CHEST)),
            itemId(mob.getItemBySlot(EquipmentSlot.LEGS)),
            itemId(mob.getItemBySlot(EquipmentSlot.FEET)),
            itemId(mob.getItemBySlot(EquipmentSlot.MAINHAND))
        );
    }

    /**
     * When this is reached through applyConfiguredLoadout, the early returns below leave the mob
     * with no armor at all, because the slots were already cleared.
     */
    public static void applyConfiguredArmor(Mob mob, RandomSource random) {
        ArmorSpawnConfig.Config config = ArmorSpawnConfig.get();
        if (!config.equipment.enabled) {
            debug("Equipment category disabled; skipping armor rolls");
            return;
        }
        List<ArmorSpawnConfig.ArmorSet> armorSets = config.equipment.sets;
        if (armorSets.isEmpty()) {
            debug("Equipment category has no sets; skipping armor rolls");
            return;
        }

        // A full set has filled all four slots, so the per-slot pass would only overwrite its
        // pieces.
        if (applyFullSetRoll(mob, random, armorSets)) {
            debug("Full-set roll succeeded; skipping per-slot equipment rolls");
            return;
        }

        // Each slot is rolled separately across all sets, so one mob can wear, for example, an
        // iron helmet with leather boots.
        for (Map.Entry<String, EquipmentSlot> slot : SLOTS.entrySet()) {
            applySlotRoll(mob, random, slot.getKey(), slot.getValue(), armorSets);
        }
    }

    public static void applyConfiguredWeapon(Mob mob, RandomSource random) {
        ArmorSpawnConfig.Config config = ArmorSpawnConfig.get();
        if (!config.weapons.enabled) {
            debug("Weapons category disabled; skipping weapon rolls");
            return;
        }
        // Items are tried in list order and the first roll that hits wins, so earlier entries are
        // favoured. With the defaults, the chance of any weapon is 1 - 0.85 × 0.90 × 0.95 × 0.95 ≈
        // 0.31. A stone sword only comes up when the wooden sword roll missed, with probability
        // 0.85 × 0.10 = 0.085.
        for (ArmorSpawnConfig.WeaponItem item : config.weapons.items) {
            double roll = random.nextDouble();
            debug("Weapon roll: item={}, chance={}, roll={}", item.id, item.chance, roll);
            if (roll >= item.chance) {
                continue;
            }

            createStack(item.id).ifPresent(stack -> {
                // Weapons use the weapon enchantment list directly, whereas armor goes through
                // equip() and the equipment list.
                rollEnchantments(mob, random, stack, ArmorSpawnConfig.get().weapon_enchantments);
                mob.setItemSlot(EquipmentSlot.MAINHAND, stack);
                mob.setDropChance(EquipmentSlot.MAINHAND, DEFAULT_EQUIPMENT_DROP_CHANCE);
                debug("Applied configured weapon: item={}", itemId(stack));
            });
            // A hit ends the loop even when its id fails to resolve. In that case the main hand
            // keeps its previous item and later entries are not tried.
            return;
        }
        debug("No configured weapon roll succeeded; keeping vanilla/mainhand result");
    }

    /**
     * Returns true only when a set was actually equipped. With the defaults, the cumulative
     * chances are 0.10, 0.13, 0.15 and 0.17, so a roll of 0.11 passes leather and selects iron.
     * The sums only grow, so when a selected set cannot be applied, the next set is also selected:
     * a roll of 0.05 on a leather set missing a piece falls through to iron. Sets after the point
     * where the sum reaches 1 are never selected.
     */
    private static boolean applyFullSetRoll(Mob mob, RandomSource random, List<ArmorSpawnConfig.ArmorSet> armorSets) {
        // One roll is compared against the running sum of full-set chances, so at most one set is picked.
        double roll = random.nextDouble();
        double cumulativeChance = 0.0D;
        debug("Full-set roll started: roll={}", roll);

        for (ArmorSpawnConfig.ArmorSet armorSet : armorSets) {
            cumulativeChance += armorSet.fullChance;
            boolean selected = roll < cumulativeChance;
            boolean canApply = selected && canApplyFullSet(armorSet);
            debug(
                "Full-set candidate: id={}, fullChance={}, cumulativeChance={}, selected={}, canApply={}",
                armorSet.id,
                armorSet.fullChance,
                cumulativeChance,
                selected,
                canApply
            );
            if (selected && canApply) {
                applyFullSet(mob, random, armorSet);
                debug("Applied full equipment set: id={}", armorSet.id);
                return true;
            }
        }
        debug("No full equipment set selected");
        return false;
    }

    /**
     * Each set gets its own roll for this slot in list order, and the first hit whose item
     * resolves is equipped. A hit on a set with no item for this slot moves on to the next set.
     * With the defaults, the chance that a given slot gets armor is 1 - 0.70 × 0.90 × 0.92 × 0.92
     * ≈ 0.47.
     */
    private static void applySlotRoll(Mob mob, RandomSource random, String configSlot, EquipmentSlot equipmentSlot, List<ArmorSpawnConfig.ArmorSet> armorSets) {
        for (ArmorSpawnConfig.ArmorSet armorSet : armorSets) {
            double roll = random.nextDouble();
            debug("Slot roll: slot={}, set={}, chance={}, roll={}", configSlot, armorSet.id, armorSet.chance, roll);
            if (roll < armorSet.chance) {
                Optional<ItemStack> stack = createStack(armorSet.items.get(configSlot));
                if (stack.isPresent()) {
                    equip(mob, random, equipmentSlot, stack.get());
                    debug("Applied slot equipment: slot={}, set={}, item={}", configSlot, armorSet.id, itemId(stack.get()));
                    return;
                }
                debug("Slot equipment item failed to resolve: slot={}, set={}, item={}", configSlot, armorSet.id, armorSet.items.get(configSlot));
            }
        }
        debug("No slot equipment roll succeeded: slot={}", configSlot);
    }

    /**
     * A set qualifies only if all four slot ids resolve to real items. The stacks made here are
     * discarded, and applyFullSet builds new ones.
     */
    private static boolean canApplyFullSet(ArmorSpawnConfig.ArmorSet armorSet) {
        for (String slot : SLOTS.keySet()) {
            if (createStack(armorSet.items.get(slot)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static void applyFullSet(Mob mob, RandomSource random, ArmorSpawnConfig.ArmorSet armorSet) {
        for (Map.Entry<String, EquipmentSlot> slot : SLOTS.entrySet()) {
            createStack(armorSet.items.get(slot.getKey())).ifPresent(stack -> {
                equip(mob, random, slot.getValue(), stack);
                debug("Applied full-set slot: set={}, slot={}, item={}", armorSet.id, slot.getKey(), itemId(stack));
            });
        }
    }

    /**
     * Returns empty for a null or unparsable id and for an id missing from the item registry. The
     * final filter also drops empty stacks, such as one built from air.
     */
    private static Optional<ItemStack> createStack(String itemId) {
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        if (id == null) {
            debug("Invalid item id: {}", itemId);
            return Optional.empty();
        }

        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) {
            debug("Unknown item id: {}", itemId);
        }
        return item.map(ItemStack::new)
            .filter(stack -> !stack.isEmpty());
    }

    /**
     * Enchants the stack before placing it, so the mob receives the finished item; every armor
     * piece uses the equipment enchantment list.
     */
    private static void equip(Mob mob, RandomSource random, EquipmentSlot slot, ItemStack stack) {
        rollEnchantments(mob, random, stack, ArmorSpawnConfig.get().equipment_enchantments);
        mob.setItemSlot(slot, stack);
        mob.setDropChance(slot, DEFAULT_EQUIPMENT_DROP_CHANCE);
    }

    /**
     * Stacks that cannot be enchanted are skipped before the category check. Each rule rolls
     * independently, so one stack can get several enchantments. No rule is matched against the
     * item type, so the list passed for the category alone decides what a stack can receive.
     */
    private static void rollEnchantments(Mob mob, RandomSource random, ItemStack stack, ArmorSpawnConfig.RuleCategory<ArmorSpawnConfig.EnchantmentRule> rules) {
        if (!stack.isEnchantable()) {
            return;
        }
        if (!rules.enabled) {
            debug("Enchantment category disabled for stack={}", itemId(stack));
            return;
        }

        for (ArmorSpawnConfig.EnchantmentRule rule : rules.entries) {
            double roll = random.nextDouble();
            debug(
                "Enchantment roll: stack={}, enchantment={}, chance={}, roll={}, minLevel={}, maxLevel={}",
                itemId(stack),
                rule.id,
                rule.chance,
                roll,
                rule.minLevel,
                rule.maxLevel
            );
            if (roll >= rule.chance) {
                continue;
            }

            // Unknown ids are logged by getEnchantment and skipped. The level is rolled only after
            // the enchantment resolves, so a missing one consumes no extra random number.
            getEnchantment(mob, rule.id).ifPresent(enchantment -> {
                int level = randomLevel(random, rule.minLevel, rule.maxLevel);
                stack.enchant(enchantment, level);
                debug("Applied enchantment: stack={}, enchantment={}, level={}", itemId(stack), rule.id, level);
            });
        }
    }

    /**
     * As with enchantments, each effect rule is rolled independently, so a mob can receive several
     * effects at once.
     */
    public static void applyConfiguredStatusEffects(Mob mob, RandomSource random) {
        ArmorSpawnConfig.Config config = ArmorSpawnConfig.get();
        if (!config.statusEffects.enabled) {
            debug("Status effects category disabled; skipping effect rolls");
            return;
        }
        for (ArmorSpawnConfig.StatusEffectRule rule : config.statusEffects.entries) {
            double roll = random.nextDouble();
            debug(
                "Status effect roll: effect={}, chance={}, roll={}, minLevel={}, maxLevel={}, durationSeconds={}",
                rule.id,
                rule.chance,
                roll,
                rule.minLevel,
                rule.maxLevel,
                rule.durationSeconds
            );
            if (roll >= rule.chance) {
                continue;
            }

            getMobEffect(rule.id).ifPresent(effect -> {
                int level = randomLevel(random, rule.minLevel, rule.maxLevel);
                // The amplifier is zero-based, so configured level 1 becomes amplifier 0 and level
                // 3 becomes 2. The flags make the effect non-ambient, with visible particles and
                // an icon.
                mob.addEffect(new MobEffectInstance(
                    effect,
                    effectDurationTicks(rule.durationSeconds),
                    level - 1,
                    false,
                    true,
                    true
                ));
                debug("Applied status effect: effect={}, level={}", rule.id, level);
            });
        }
    }

    /**
     * Enchantments are looked up in the mob's level registry access rather than BuiltInRegistries.
     * A missing registry and an unknown key both give empty.
     */
    private static Optional<Holder.Reference<Enchantment>> getEnchantment(Mob mob, String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null) {
            return Optional.empty();
        }

        Optional<Registry<Enchantment>> registry = mob.level().registryAccess().registry(Registries.ENCHANTMENT);
        Optional<Holder.Reference<Enchantment>> enchantment = registry
            .flatMap(enchantments -> enchantments.getHolder(ResourceKey.create(Registries.ENCHANTMENT, location)));
        if (enchantment.isEmpty()) {
            debug("Unknown enchantment id: {}", id);
        }
        return enchantment;
    }

    /**
     * Status effects come from the built-in registry, so no mob or level is needed.
     */
    private static Optional<Holder.Reference<MobEffect>> getMobEffect(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null) {
            return Optional.empty();
        }

        Optional<Holder.Reference<MobEffect>> effect = BuiltInRegistries.MOB_EFFECT
            .getHolder(ResourceKey.create(Registries.MOB_EFFECT, location));
        if (effect.isEmpty()) {
            debug("Unknown status effect id: {}", id);
        }
        return effect;
    }

    /**
     * Both bounds are inclusive, so 1..3 can give 1, 2 or 3. Equal bounds skip the random call,
     * and normalizeRules guarantees min <= max.
     */
    private static int randomLevel(RandomSource random, int minLevel, int maxLevel) {
        return minLevel == maxLevel ? minLevel : random.nextIntBetweenInclusive(minLevel, maxLevel);
    }

    // Negative durations map to -1 ticks, i.e. an infinite effect.
    private static int effectDurationTicks(int durationSeconds) {
        if (durationSeconds < 0) {
            return -1;
        }
        // Converts at 20 ticks per second: 30 seconds becomes 600 ticks, and 0 gives a zero-length
        // effect.
        return durationSeconds * 20;
    }

    /**
     * Clears only the four armor slots; both hands keep their items.
     */
    private static void clearArmorSlots(Mob mob) {
        debug(
            "Clearing armor slots before configured armor application: head={}, chest={}, legs={}, feet={}",
            itemId(mob.getItemBySlot(EquipmentSlot.HEAD)),
            itemId(mob.getItemBySlot(EquipmentSlot.CHEST)),
            itemId(mob.getItemBySlot(EquipmentSlot.LEGS)),
            itemId(mob.getItemBySlot(EquipmentSlot.FEET))
        );
        mob.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        mob.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        mob.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        mob.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
    }

    /**
     * Reads the current snapshot on every call, so a reload that changes debug takes effect on the
     * next message.
     */
    private static void debug(String message, Object... arguments) {
        if (ArmorSpawnConfig.get().debug) {
            LOGGER.info("[Stronger Armored Mobs Debug] " + message, arguments);
        }
    }

    /**
     * Used only for log output; empty stacks print "empty" instead of being looked up in the
     * registry.
     */
    private static String itemId(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
