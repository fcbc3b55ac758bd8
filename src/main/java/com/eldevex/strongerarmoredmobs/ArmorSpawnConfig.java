/*
 * Loads the mob loadout settings from one pretty-printed JSON file in the loader's config
 * directory and publishes them as a single Config snapshot that get() returns. load() writes the
 * built-in defaults when the file is missing, parses it with Gson, repairs the result with
 * normalized() and then swaps it in. If reading or parsing throws, load() installs the defaults
 * instead. The nested classes are plain Gson-mapped data: categories that pair an enabled flag
 * with a list, armor sets keyed by slot name, weapon items, and leveled chance rules shared by
 * enchantments and status effects.
 */
package com.eldevex.strongerarmoredmobs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class ArmorSpawnConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps the written default file readable for hand editing, and the same Gson
     * instance reads it back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("strongerarmoredmobs.json");

    /**
     * Holds the whole settings snapshot. load() finishes parsing and normalizing a Config before
     * assigning it, and volatile makes each newly assigned snapshot visible to threads that later
     * call get().
     */
    private static volatile Config active = Config.defaults();

    private ArmorSpawnConfig() {
    }

    /**
     * Returns the current snapshot, which is the built-in defaults until load() has run; callers
     * read its public fields directly.
     */
    public static Config get() {
        return active;
    }

    public static void load() {
        try {
            // Writing the defaults first means the read below always has a file, and a complete
            // template is left for editing.
            if (Files.notExists(CONFIG_PATH)) {
                writeDefault();
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson fills a Config built by its no-argument constructor, so keys absent from
                // the file keep their field initializers. An empty file yields null and falls back
                // to defaults, and normalized() repairs the object before get() can return it.
                Config loaded = GSON.fromJson(reader, Config.class);
                active = loaded == null ? Config.defaults() : loaded.normalized();
                LOGGER.info(
                    "Loaded {} with {} equipment sets, {} weapons, and {} applicable mobs",
                    CONFIG_PATH.getFileName(),
                    active.equipment.sets.size(),
                    active.weapons.items.size(),
                    active.applicableMobs.size()
                );
                if (active.debug) {
                    LOGGER.info(
                        "[Stronger Armored Mobs Debug] Config debug enabled. equipment.enabled={}, weapons.enabled={}, equipment_enchantments.enabled={}, weapon_enchantments.enabled={}, statusEffects.enabled={}",
                        active.equipment.enabled,
                        active.weapons.enabled,
                        active.equipment_enchantments.enabled,
                        active.weapon_enchantments.enabled,
                        active.statusEffects.enabled
                    );
                    for (ArmorSet set : active.equipment.sets) {
                        LOGGER.info(
                            "[Stronger Armored Mobs Debug] Equipment set id={}, chance={}, fullChance={}, items={}",
                            set.id,
                            set.chance,
                            set.fullChance,
                            set.items
                        );
                    }
                    for (WeaponItem item : active.weapons.items) {
                        LOGGER.info("[Stronger Armored Mobs Debug] Weapon item id={}, chance={}", item.id, item.chance);
                    }
                }
            }
        } catch (IOException | JsonSyntaxException exception) {
            LOGGER.error("Failed to load {}; using default armor spawn config", CONFIG_PATH, exception);
            active = Config.defaults();
        }
    }

    /**
     * Only called when the file is missing; the parent directories are created first so the write
     * does not depend on the config directory already existing.
     */
    private static void writeDefault() throws IOException {
        Files.createDirectories(CONFIG_PATH.getParent());
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            GSON.toJson(Config.defaults(), writer);
        }
    }

    public static final class Config {

        /**
         * These are the slot names normalized() keeps, the same four keys CustomArmorSpawner maps
         * to equipment slots.
         */
        private static final Set<String> VALID_SLOTS = Set.of("head", "chest", "legs", "feet");

        public boolean debug = false;
        public EquipmentCategory equipment = new EquipmentCategory();
        public WeaponCategory weapons = new WeaponCategory();
        public RuleCategory<EnchantmentRule> equipment_enchantments = new RuleCategory<>();
        public RuleCategory<EnchantmentRule> weapon_enchantments = new RuleCategory<>();
        public RuleCategory<StatusEffectRule> statusEffects = new RuleCategory<>();
        public List<String> applicableMobs = new ArrayList<>();

        /**
         * Builds a fresh instance on every call, so it can be mutated without affecting other
         * copies. The full-set chances sum to 0.10 + 0.03 + 0.02 + 0.02 = 0.17, so with the single
         * cumulative roll about 17% of applicable mobs get a complete set. The status effects use
         * -1 seconds, which the spawner treats as infinite.
         */
        public static Config defaults() {
            Config config = new Config();

            config.equipment.sets.add(new ArmorSet(
                "leather",
                0.30D,
                0.10D,
                Map.of(
                    "head", "minecraft:leather_helmet",
                    "chest", "minecraft:leather_chestplate",
                    "legs", "minecraft:leather_leggings",
                    "feet", "minecraft:leather_boots"
                )
            ));
            config.equipment.sets.add(new ArmorSet(
                "iron",
                0.10D,
                0.03D,
                Map.of(
                    "head", "minecraft:iron_helmet",
                    "chest", "minecraft:iron_chestplate",
                    "legs", "minecraft:iron_leggings",
                    "feet", "minecraft:iron_boots"
                )
            ));
            config.equipment.sets.add(new ArmorSet(
                "chainmail",
                0.08D,
                0.02D,
                Map.of(
                    "head", "minecraft:chainmail_helmet",
                    "chest", "minecraft:chainmail_chestplate",
                    "legs", "minecraft:chainmail_leggings",
                    "feet", "minecraft:chainmail_boots"
                )
            ));
            config.equipment.sets.add(new ArmorSet(
                "golden",
                0.08D,
                0.02D,
                Map.of(
                    "head", "minecraft:golden_helmet",
                    "chest", "minecraft:golden_chestplate",
                    "legs", "minecraft:golden_leggings",
                    "feet", "minecraft:golden_boots"
                )
            ));

            config.weapons.items.add(new WeaponItem("minecraft:wooden_sword", 0.15D));
            config.weapons.items.add(new WeaponItem("minecraft:stone_sword", 0.10D));
            config.weapons.items.add(new WeaponItem("minecraft:iron_sword", 0.05D));
            config.weapons.items.add(new WeaponItem("minecraft:golden_sword", 0.05D));

            config.equipment_enchantments.entries.add(new EnchantmentRule("minecraft:unbreaking", 0.15D, 1, 3));
            config.equipment_enchantments.entries.add(new EnchantmentRule("minecraft:protection", 0.08D, 1, 4));
            config.equipment_enchantments.entries.add(new EnchantmentRule("minecraft:thorns", 0.04D, 1, 3));

            config.weapon_enchantments.entries.add(new EnchantmentRule("minecraft:sharpness", 0.12D, 1, 3));
            config.weapon_enchantments.entries.add(new EnchantmentRule("minecraft:knockback", 0.06D, 1, 2));

            config.statusEffects.entries.add(new StatusEffectRule("minecraft:resistance", 0.10D, 1, 3, -1));
            config.statusEffects.entries.add(new StatusEffectRule("minecraft:speed", 0.08D, 1, 2, -1));

            config.applicableMobs.addAll(List.of(
                "minecraft:zombie",
                "minecraft:husk",
                "minecraft:drowned",
                "minecraft:skeleton",
                "minecraft:stray"
            ));
            return config;
        }

        /**
         * Repairs a Gson-built Config in place and returns the same object. Null categories and
         * lists are replaced with empty ones, chances are clamped, unknown slot names are removed
         * and entries whose id does not parse are dropped.
         */
        private Config normalized() {
            if (equipment == null) equipment = new EquipmentCategory();
            if (equipment_enchantments == null) equipment_enchantments = new RuleCategory<>();
            if (weapon_enchantments == null) weapon_enchantments = new RuleCategory<>();
            if (statusEffects == null) statusEffects = new RuleCategory<>();
            if (weapons == null) weapons = new WeaponCategory();
            if (applicableMobs == null) applicableMobs = new ArrayList<>();
            if (equipment.sets == null) equipment.sets = new ArrayList<>();
            if (weapons.items == null) weapons.items = new ArrayList<>();
            if (equipment_enchantments.entries == null) equipment_enchantments.entries = new ArrayList<>();
            if (weapon_enchantments.entries == null) weapon_enchantments.entries = new ArrayList<>();
            if (statusEffects.entries == null) statusEffects.entries = new ArrayList<>();

            // Empty sets are dropped before the slot-name filter below runs. A set whose keys are
            // all unknown, for example only "hand", therefore survives with an empty map and never
            // supplies an item. Item ids inside sets are not checked here; the spawner resolves
            // them at spawn time.
            equipment.sets.removeIf(set -> set == null || set.items == null || set.items.isEmpty());
            for (ArmorSet armorSet : equipment.sets) {
                armorSet.chance = clampChance(armorSet.chance);
                armorSet.fullChance = clampChance(armorSet.fullChance);
                // Copying into a LinkedHashMap makes the keySet removal below work whatever map
                // implementation the set arrived with, while keeping the slots in their existing
                // order.
                armorSet.items = new LinkedHashMap<>(armorSet.items);
                armorSet.items.keySet().removeIf(slot -> !VALID_SLOTS.contains(slot));
            }

            // ResourceLocation.tryParse returns null for strings with characters it rejects, such
            // as uppercase letters, so "minecraft:Iron_Sword" is dropped here instead of failing
            // later.
            weapons.items.removeIf(weapon -> weapon == null || weapon.id == null || weapon.id.isBlank() || ResourceLocation.tryParse(weapon.id) == null);
            for (WeaponItem item : weapons.items) {
                item.chance = clampChance(item.chance);
            }

            normalizeRules(equipment_enchantments.entries);
            normalizeRules(weapon_enchantments.entries);
            normalizeRules(statusEffects.entries);

            // An id without a namespace, such as "zombie", passes this filter. isApplicable
            // compares raw strings, so that entry never equals "minecraft:zombie"; entries need
            // the full namespace:path form.
            applicableMobs.removeIf(id -> id == null || id.isBlank() || ResourceLocation.tryParse(id) == null);
            return this;
        }

        /**
         * Matches the string form of the registry id against the list with a linear contains.
         */
        public boolean isApplicable(ResourceLocation entityTypeId) {
            return applicableMobs.contains(entityTypeId.toString());
        }

        /**
         * Forces chances into 0..1. NaN and negatives become 0.0 and values above one become 1.0,
         * so 1.5 means always and -0.2 means never.
         */
        private static double clampChance(double chance) {
            if (Double.isNaN(chance) || chance < 0.0D) return 0.0D;
            return Math.min(chance, 1.0D);
        }

        /**
         * Handles all three rule lists through LeveledChanceRule. The level bounds are fixed so
         * randomLevel always gets min <= max: min 0, max 0 becomes 1..1, and min 3, max 2 becomes
         * 3..3. A status effect's durationSeconds is left as written.
         */
        private static void normalizeRules(List<? extends LeveledChanceRule> rules) {
            rules.removeIf(rule -> rule == null || rule.id == null || rule.id.isBlank() || ResourceLocation.tryParse(rule.id) == null);
            for (LeveledChanceRule rule : rules) {
                rule.chance = clampChance(rule.chance);
                rule.minLevel = Math.max(1, rule.minLevel);
                rule.maxLevel = Math.max(rule.minLevel, rule.maxLevel);
            }
        }
    }

    /**
     * enabled gates the whole category in CustomArmorSpawner; when it is false the list is kept
     * but never rolled.
     */
    public static final class EquipmentCategory {
        public boolean enabled = true;
        public List<ArmorSet> sets = new ArrayList<>();
    }

    public static final class WeaponCategory {
        public boolean enabled = true;
        public List<WeaponItem> items = new ArrayList<>();
    }

    public static final class RuleCategory<T extends LeveledChanceRule> {
        public boolean enabled = true;
        public List<T> entries = new ArrayList<>();
    }

    /**
     * chance is the set's independent probability in each per-slot roll, and fullChance is its
     * share of the single full-set roll. items maps slot names to item ids. The no-argument
     * constructor is the one Gson uses.
     */
    public static final class ArmorSet {
        public String id;
        public double chance;
        public double fullChance;
        public Map<String, String> items = new LinkedHashMap<>();

        public ArmorSet() {
        }

        public ArmorSet(String id, double chance, double fullChance, Map<String, String> items) {
            this.id = id;
            this.chance = chance;
            this.fullChance = fullChance;
            this.items = new LinkedHashMap<>(items);
        }
    }

    public static final class WeaponItem {
        public String id;
        public double chance;

        public WeaponItem() {
        }

        public WeaponItem(String id, double chance) {
            this.id = id;
            this.chance = chance;
        }
    }

    /**
     * Common base so normalizeRules can clamp enchantment and status effect rules alike; levels
     * are 1-based and both bounds are inclusive.
     */
    public static class LeveledChanceRule {
        public String id;
        public double chance;
        public int minLevel;
        public int maxLevel;

        public LeveledChanceRule() {
        }

        public LeveledChanceRule(String id, double chance, int minLevel, int maxLevel) {
            this.id = id;
            this.chance = chance;
            this.minLevel = minLevel;
            this.maxLevel = maxLevel;
        }
    }

    public static final class EnchantmentRule extends LeveledChanceRule {
        public EnchantmentRule() {
        }

        public EnchantmentRule(String id, double chance, int minLevel, int maxLevel) {
            super(id, chance, minLevel, maxLevel);
        }
    }

    public static final class StatusEffectRule extends LeveledChanceRule {
        /**
         * Negative values, including this default, give an infinite effect in CustomArmorSpawner.
         * Zero or positive values are seconds, converted at 20 ticks each.
         */
        public int durationSeconds = -1;

        public StatusEffectRule() {
        }

        public StatusEffectRule(String id, double chance, int minLevel, int maxLevel, int durationSeconds) {
            super(id, chance, minLevel, maxLevel);
            this.durationSeconds = durationSeconds;
        }
    }
}
