/*
 * Runs the mod end to end against config/strongerarmoredmobs.json. Each test writes a Config as
 * JSON to that file and posts ServerStartingEvent so the mod rereads it. It then creates mobs from
 * the entity registry and runs finalizeSpawn before reading slots, drop chances, enchantments,
 * effects and captured log text. The file and the loaded config outlive each test, so every test
 * writes its own config before it spawns anything. The file must be written before the event is
 * posted, and mobs must spawn after it.
 */
package com.eldevex.strongerarmoredmobs;

import static net.minecraft.world.entity.EquipmentSlot.CHEST;
import static net.minecraft.world.entity.EquipmentSlot.FEET;
import static net.minecraft.world.entity.EquipmentSlot.HEAD;
import static net.minecraft.world.entity.EquipmentSlot.LEGS;
import static net.minecraft.world.entity.EquipmentSlot.MAINHAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldevex.strongerarmoredmobs.ArmorSpawnConfig.ArmorSet;
import com.eldevex.strongerarmoredmobs.ArmorSpawnConfig.Config;
import com.eldevex.strongerarmoredmobs.ArmorSpawnConfig.EnchantmentRule;
import com.eldevex.strongerarmoredmobs.ArmorSpawnConfig.StatusEffectRule;
import com.eldevex.strongerarmoredmobs.ArmorSpawnConfig.WeaponItem;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Plays the host's part as the stand-in server does: the mod is constructed with a bus, each
 * config is written to the game directory and read at a posted server start, and mobs spawn
 * through finalizeSpawn, where the mixins woven by the stand-in agent hook in.
 */
class StrongerArmoredMobsTest {
    /**
     * A relative path, so it resolves against the working directory of the test run; every test
     * overwrites this one file.
     */
    private static final Path CONFIG = Path.of("config", "strongerarmoredmobs.json");
    private static final Gson GSON = new Gson();
    /**
     * One level, seeded with 7, serves every create, spawn and enchantment-registry lookup in the
     * class.
     */
    private static final Level LEVEL = new Level(RandomSource.create(7));

    /**
     * Builds the mod once before any test. The server-start listener it registers must reach
     * NeoForge.EVENT_BUS, because startServer posts there, not on the fresh bus handed in.
     */
    @BeforeAll
    static void constructMod() {
        new StrongerArmoredMobs(BusBuilder.builder().build());
    }

    @Test
    void modStartWritesTheMissingConfigFromTheDefaultsAndLoadsIt() throws Throwable {
        Files.deleteIfExists(CONFIG);
        // The capture covers construction only, with no server start posted. So construction alone
        // has to write the missing file from the defaults and log the load.
        String log = log(() -> new StrongerArmoredMobs(BusBuilder.builder().build()));

        Config written = GSON.fromJson(Files.readString(CONFIG), Config.class);
        // The counts, in order: equipment sets, weapons, equipment enchantments, weapon
        // enchantments, status effects and applicable mobs of the written defaults.
        assertEquals(List.of(4, 4, 3, 2, 2, 5), List.of(written.equipment.sets.size(), written.weapons.items.size(),
            written.equipment_enchantments.entries.size(), written.weapon_enchantments.entries.size(),
            written.statusEffects.entries.size(), written.applicableMobs.size()));
        assertTrue(log.contains("Loaded strongerarmoredmobs.json with 4 equipment sets, 4 weapons, and 5 applicable mobs"), log);
    }

    @Test
    void anEditedConfigTakesEffectAtTheNextServerStart() throws Throwable {
        Config config = listing("minecraft:zombie");
        startServer(config);
        config.applicableMobs.clear();
        // Writing the file changes nothing yet. The zombie is still listed, so its armor is
        // cleared and, with no sets configured, stays empty.
        Files.writeString(CONFIG, GSON.toJson(config));
        assertEquals("empty", id(spawn("minecraft:zombie").getItemBySlot(HEAD)));

        // Only this post reads the emptied list, so the zombie is left alone and keeps the vanilla
        // roll's diamond helmet.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        assertEquals("minecraft:diamond_helmet", id(spawn("minecraft:zombie").getItemBySlot(HEAD)));
    }

    @Test
    void aConfigWithNullsAndOutOfRangeChancesStillEquips() throws Throwable {
        startServer("{\"equipment\": null, \"weapons\": {\"items\": [null, {\"id\": \"minecraft:stone_sword\", \"chance\": 5}]},"
            + " \"statusEffects\": {\"entries\": null}, \"applicableMobs\": [null, \"minecraft:zombie\"]}");

        // The sword's chance of 5 behaves like 1 and hits, and the null entries around it are
        // passed over. The null set list still leaves every armor slot cleared.
        Mob zombie = spawn("minecraft:zombie");
        assertEquals("minecraft:stone_sword", id(zombie.getItemBySlot(MAINHAND)));
        assertEquals(List.of("empty", "empty", "empty", "empty"), armor(zombie));
    }

    @Test
    void debugLogsTheConfigAndEverySpawnOnlyWhenOn() throws Throwable {
        Config config = listing("minecraft:zombie");
        config.debug = true;
        config.equipment.sets.add(set("leather", 0, 1));
        config.weapons.items.add(new WeaponItem("minecraft:wooden_sword", 1));
        // Load and spawn share one capture, because the config dump is logged at server start and
        // the roll lines during finalizeSpawn.
        String log = log(() -> {
            startServer(config);
            spawn("minecraft:zombie");
        });
        for (String line : List.of("Config debug enabled. equipment.enabled=true", "Equipment set id=leather",
                "Weapon item id=minecraft:wooden_sword", "Full-set roll started", "Weapon roll: item=minecraft:wooden_sword",
                "Finished loadout: head=minecraft:leather_helmet")) {
            assertTrue(log.contains(line), line);
        }

        config.debug = false;
        log = log(() -> {
            startServer(config);
            spawn("minecraft:zombie");
        });
        // With debug off, the marker prefix may appear neither in the load output nor in the spawn
        // output.
        assertFalse(log.contains("[Stronger Armored Mobs Debug]"), log);
    }

    @Test
    void onlyListedMobsLoseTheirVanillaEquipment() throws Throwable {
        Config config = listing("minecraft:zombie");
        config.equipment.sets.add(set("leather", 0, 1));
        config.statusEffects.entries.add(new StatusEffectRule("minecraft:speed", 1, 1, 1, -1));
        startServer(config);

        // The listed zombie loses its vanilla mainhand item, and with no weapons configured
        // nothing takes its place.
        assertEquals("empty", id(spawn("minecraft:zombie").getItemBySlot(MAINHAND)));
        // The unlisted piglin keeps exactly what the vanilla roll gives it and gets none of the
        // configured speed effect.
        Mob piglin = spawn("minecraft:piglin");
        assertEquals(List.of("minecraft:diamond_helmet", "empty", "empty", "empty"), armor(piglin));
        assertEquals("minecraft:stick", id(piglin.getItemBySlot(MAINHAND)));
        assertTrue(piglin.getActiveEffects().isEmpty());
    }

    @Test
    void armorIsClearedThenAFullSetIsRolledWithTheVanillaDropChance() throws Throwable {
        Config config = listing("minecraft:zombie");
        // Iron would win every slot on its own. Leather's full-set chance of 1 takes precedence,
        // though, so all four slots come out leather.
        config.equipment.sets.add(set("iron", 1, 0));
        config.equipment.sets.add(set("leather", 0, 1));
        startServer(config);
        Mob zombie = spawn("minecraft:zombie");
        assertEquals(List.of("minecraft:leather_helmet", "minecraft:leather_chestplate", "minecraft:leather_leggings",
            "minecraft:leather_boots"), armor(zombie));
        for (var slot : List.of(HEAD, CHEST, LEGS, FEET)) {
            assertEquals(0.085F, zombie.getEquipmentDropChance(slot));
        }

        // With equipment disabled the armor is still cleared: the iron helmet put on before
        // finalizeSpawn is gone and nothing replaces it.
        config.equipment.enabled = false;
        startServer(config);
        Mob worn = create("minecraft:zombie");
        worn.setItemSlot(HEAD, stack("minecraft:iron_helmet"));
        assertEquals(List.of("empty", "empty", "empty", "empty"), armor(spawn(worn)));
    }

    @Test
    void theFirstWeaponHitTakesTheMainhand() throws Throwable {
        Config config = listing("minecraft:zombie");
        config.weapons.items.add(new WeaponItem("minecraft:wooden_sword", 1));
        // Both swords have chance 1, so only the order decides the result: the first hit, wooden,
        // ends the roll.
        config.weapons.items.add(new WeaponItem("minecraft:stone_sword", 1));
        startServer(config);
        Mob zombie = spawn("minecraft:zombie");
        assertEquals("minecraft:wooden_sword", id(zombie.getItemBySlot(MAINHAND)));
        assertEquals(0.085F, zombie.getEquipmentDropChance(MAINHAND));

        config.weapons.enabled = false;
        startServer(config);
        assertEquals("empty", id(spawn("minecraft:zombie").getItemBySlot(MAINHAND)));
    }

    @Test
    void armorAndWeaponsRollTheirOwnEnchantments() throws Throwable {
        Config config = listing("minecraft:zombie");
        config.equipment.sets.add(set("leather", 0, 1));
        config.weapons.items.add(new WeaponItem("minecraft:wooden_sword", 1));
        config.equipment_enchantments.entries.add(new EnchantmentRule("minecraft:protection", 1, 1, 4));
        config.weapon_enchantments.entries.add(new EnchantmentRule("minecraft:sharpness", 1, 1, 3));
        startServer(config);
        Mob zombie = spawn("minecraft:zombie");
        Map<String, Integer> helmet = enchantments(zombie.getItemBySlot(HEAD));
        Map<String, Integer> sword = enchantments(zombie.getItemBySlot(MAINHAND));
        assertEquals(List.of("minecraft:protection"), List.copyOf(helmet.keySet()));
        // Levels are drawn from minLevel 1 to maxLevel 4, so only the range can be asserted, not
        // one value.
        assertTrue(helmet.get("minecraft:protection") >= 1 && helmet.get("minecraft:protection") <= 4);
        assertEquals(List.of("minecraft:sharpness"), List.copyOf(sword.keySet()));
        assertTrue(sword.get("minecraft:sharpness") >= 1 && sword.get("minecraft:sharpness") <= 3);

        config.equipment_enchantments.enabled = false;
        config.weapon_enchantments.enabled = false;
        startServer(config);
        zombie = spawn("minecraft:zombie");
        assertEquals(Map.of(), enchantments(zombie.getItemBySlot(HEAD)));
        assertEquals(Map.of(), enchantments(zombie.getItemBySlot(MAINHAND)));
    }

    @Test
    void statusEffectsGetLevelMinusOneForTheirDurationInTicks() throws Throwable {
        Config config = listing("minecraft:zombie");
        // Level 2 of 2 becomes amplifier 1, and a duration of 30 becomes 30 × 20 = 600 ticks.
        config.statusEffects.entries.add(new StatusEffectRule("minecraft:resistance", 1, 2, 2, 30));
        startServer(config);
        List<MobEffectInstance> effects = List.copyOf(spawn("minecraft:zombie").getActiveEffects());
        assertEquals(1, effects.size());
        MobEffectInstance effect = effects.get(0);
        assertEquals(List.of("minecraft:resistance", 1, 600, false, true, true), List.of(
            BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()).toString(), effect.getAmplifier(),
            effect.getDuration(), effect.isAmbient(), effect.isVisible(), effect.showIcon()));

        config.statusEffects.enabled = false;
        startServer(config);
        assertTrue(spawn("minecraft:zombie").getActiveEffects().isEmpty());
    }

    @Test
    void everyListedMobIsEquippedExactlyOnceByItsHook() throws Throwable {
        List<String> mobs = List.of("minecraft:zombie", "minecraft:husk", "minecraft:drowned", "minecraft:skeleton",
            "minecraft:stray", "minecraft:piglin");
        Config config = listing(mobs.toArray(String[]::new));
        config.debug = true;
        config.equipment.sets.add(set("leather", 0, 1));
        startServer(config);
        for (String mob : mobs) {
            // A one-element array, because the lambda passed to log cannot assign a local
            // variable.
            Mob[] spawned = new Mob[1];
            String log = log(() -> spawned[0] = spawn(mob));
            // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the
            // number of occurrences, even at the end of the log. A hook that ran twice would give
            // 2.
            assertEquals(1, log.split("Applying configured loadout", -1).length - 1, mob);
            assertEquals("minecraft:leather_chestplate", id(spawned[0].getItemBySlot(CHEST)), mob);
        }
    }

    @Test
    void fullSetRollUsesTheRunningSumAndPassesOverASetThatDoesNotResolve() throws Throwable {
        Config config = listing("minecraft:zombie");
        ArmorSet broken = set("leather", 0, 1);
        // The unresolvable head makes the whole leather set fail. For any roll below 1, leather's
        // running sum of 1 is reached first; leather is passed over, and iron's sum, 1 + 0 = 1,
        // still covers the roll.
        broken.items.put("head", "minecraft:nosuch_helmet");
        config.equipment.sets.add(broken);
        // Its own fullChance of 0 is never hit; only the running sum, 1, picks it.
        config.equipment.sets.add(set("iron", 0, 0));
        startServer(config);
        assertEquals(List.of("minecraft:iron_helmet", "minecraft:iron_chestplate", "minecraft:iron_leggings",
            "minecraft:iron_boots"), armor(spawn("minecraft:zombie")));
    }

    @Test
    void withoutAFullSetEachSlotFallsThroughMissingUnknownAndAirItems() throws Throwable {
        Config config = listing("minecraft:zombie");
        // Each slot tries the sets in list order. The gaps set resolves only the feet, so head
        // (absent), chest (unknown id) and legs (air) fall through to leather.
        ArmorSet gaps = new ArmorSet("gaps", 1, 0,
            Map.of("chest", "minecraft:nosuch_chestplate", "legs", "minecraft:air", "feet", "minecraft:golden_boots"));
        config.equipment.sets.add(gaps);
        config.equipment.sets.add(set("leather", 1, 0));
        startServer(config);
        assertEquals(List.of("minecraft:leather_helmet", "minecraft:leather_chestplate", "minecraft:leather_leggings",
            "minecraft:golden_boots"), armor(spawn("minecraft:zombie")));
    }

    @Test
    void aWeaponHitThatDoesNotResolveEndsTheRollsAndKeepsTheMainhand() throws Throwable {
        Config config = listing("minecraft:zombie");
        // The unknown sword is the first hit, so rolling stops there. The wooden sword is never
        // tried, and the iron sword put on before the spawn stays.
        config.weapons.items.add(new WeaponItem("minecraft:nosuch_sword", 1));
        config.weapons.items.add(new WeaponItem("minecraft:wooden_sword", 1));
        startServer(config);
        Mob zombie = create("minecraft:zombie");
        zombie.setItemSlot(MAINHAND, stack("minecraft:iron_sword"));
        assertEquals("minecraft:iron_sword", id(spawn(zombie).getItemBySlot(MAINHAND)));
    }

    @Test
    void enchantmentRulesSkipUnknownIdsAndStacksThatAreNotEnchantable() throws Throwable {
        Config config = listing("minecraft:zombie");
        config.equipment.sets.add(set("leather", 0, 1));
        config.weapons.items.add(new WeaponItem("minecraft:stick", 1));
        config.equipment_enchantments.entries.add(new EnchantmentRule("minecraft:nosuch", 1, 1, 1));
        // The unknown enchantment is skipped without stopping the list, so unbreaking still lands
        // on the helmet at its fixed level 2.
        config.equipment_enchantments.entries.add(new EnchantmentRule("minecraft:unbreaking", 1, 2, 2));
        config.weapon_enchantments.entries.add(new EnchantmentRule("minecraft:sharpness", 1, 1, 3));
        startServer(config);
        Mob zombie = spawn("minecraft:zombie");
        assertEquals(Map.of("minecraft:unbreaking", 2), enchantments(zombie.getItemBySlot(HEAD)));
        assertEquals("minecraft:stick", id(zombie.getItemBySlot(MAINHAND)));
        // A stick takes no enchantment, so the sharpness rule leaves it bare even with chance 1.
        assertEquals(Map.of(), enchantments(zombie.getItemBySlot(MAINHAND)));
    }

    @Test
    void aNegativeDurationIsEndlessAndAnUnknownEffectIsSkipped() throws Throwable {
        Config config = listing("minecraft:zombie");
        config.statusEffects.entries.add(new StatusEffectRule("minecraft:nosuch", 1, 1, 1, 30));
        config.statusEffects.entries.add(new StatusEffectRule("minecraft:speed", 1, 1, 1, -5));
        startServer(config);
        List<MobEffectInstance> effects = List.copyOf(spawn("minecraft:zombie").getActiveEffects());
        assertEquals(1, effects.size());
        // A duration of -5 comes out as -1, meaning no end, and the unknown effect adds nothing,
        // so one effect remains.
        assertEquals(-1, effects.get(0).getDuration());
    }

    @Test
    void configReadingFillsNullsClampsChancesAndDropsWhatIsMalformed() throws Throwable {
        startServer("{\"equipment\": {\"sets\": [null, {\"id\": \"none\"}, {\"id\": \"nulls\", \"items\": null},"
            + " {\"id\": \"a\", \"chance\": 1.5, \"fullChance\": -0.2, \"items\": {\"head\": \"minecraft:iron_helmet\", \"tail\": \"x\"}}]},"
            + " \"weapons\": {\"items\": [{\"id\": \"minecraft:stone_sword\", \"chance\": NaN}, {\"id\": \"Bad Id\"}, {\"id\": \" \"}]},"
            + " \"equipment_enchantments\": {\"entries\": [{\"id\": \"minecraft:unbreaking\", \"minLevel\": 0, \"maxLevel\": 0},"
            + " {\"id\": \"minecraft:protection\", \"minLevel\": 3, \"maxLevel\": 2}, {\"id\": \"bad:Id\"}, null]},"
            + " \"weapon_enchantments\": null, \"statusEffects\": {\"entries\": null},"
            + " \"applicableMobs\": [null, \"Not Valid\", \"minecraft:zombie\"]}");
        Config loaded = ArmorSpawnConfig.get();
        ArmorSet set = loaded.equipment.sets.get(0);
        // Set a survives with chance 1.5 lowered to 1.0 and fullChance -0.2 raised to 0.0, keeping
        // only its head item once the unknown tail key is dropped. The null entry and both sets
        // without items are gone.
        assertEquals(List.of("a", 1.0, 0.0, List.of("head")), List.of(set.id, set.chance, set.fullChance, List.copyOf(set.items.keySet())));
        assertEquals(1, loaded.equipment.sets.size());
        assertEquals(1, loaded.weapons.items.size());
        // NaN turns into 0.0 and the sword is kept. The id with a space and the blank id are
        // dropped.
        assertEquals(0.0, loaded.weapons.items.get(0).chance);
        List<EnchantmentRule> rules = loaded.equipment_enchantments.entries;
        // 0..0 becomes 1..1 and 3..2 becomes 3..3: the minimum is raised to at least 1, and the
        // maximum to at least the minimum.
        assertEquals(List.of(1, 1, 3, 3), List.of(rules.get(0).minLevel, rules.get(0).maxLevel, rules.get(1).minLevel, rules.get(1).maxLevel));
        assertEquals(2, rules.size());
        assertTrue(loaded.weapon_enchantments.entries.isEmpty() && loaded.statusEffects.entries.isEmpty());
        assertEquals(List.of("minecraft:zombie"), loaded.applicableMobs);

        // An empty file loads as the defaults; comparing both as JSON text checks every field at
        // once.
        startServer("");
        assertEquals(GSON.toJson(Config.defaults()), GSON.toJson(ArmorSpawnConfig.get()));

        startServer(GSON.toJson(listing("minecraft:zombie")));
        // The listing config is loaded first, so this shows that a failed parse falls back to the
        // defaults rather than keeping the previous config. It also leaves the broken file
        // untouched and logs the failure.
        String log = log(() -> startServer("{\"debug\": tru"));
        assertEquals(GSON.toJson(Config.defaults()), GSON.toJson(ArmorSpawnConfig.get()));
        assertEquals("{\"debug\": tru", Files.readString(CONFIG));
        assertTrue(log.contains("Failed to load"), log);
    }

    @Test
    void aMobIdWithoutItsNamespaceNeverMatches() throws Throwable {
        // The bare id zombie is not taken as minecraft:zombie, so the mob is left to the vanilla
        // roll and its diamond helmet.
        startServer(listing("zombie"));
        assertEquals("minecraft:diamond_helmet", id(spawn("minecraft:zombie").getItemBySlot(HEAD)));
    }

    // An empty config that lists the given mobs; each test adds the rules it needs, with chances of 0 or 1.
    private static Config listing(String... mobs) {
        Config config = new Config();
        config.applicableMobs.addAll(List.of(mobs));
        return config;
    }

    /**
     * Builds the four pieces in head, chest, legs, feet order. For example, set("iron", 1, 0) maps
     * head to minecraft:iron_helmet and feet to minecraft:iron_boots.
     */
    private static ArmorSet set(String material, double chance, double fullChance) {
        Map<String, String> items = new LinkedHashMap<>();
        for (String[] piece : new String[][] {{"head", "helmet"}, {"chest", "chestplate"}, {"legs", "leggings"}, {"feet", "boots"}}) {
            items.put(piece[0], "minecraft:" + material + "_" + piece[1]);
        }
        return new ArmorSet(material, chance, fullChance, items);
    }

    // Writes the config file, then starts a server, whose starting event has the mod read it.
    private static void startServer(Config config) throws Exception {
        startServer(GSON.toJson(config));
    }

    private static void startServer(String json) throws Exception {
        // The config folder may not exist on a first run, and the file has to be written before
        // the post that reads it.
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, json);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    private static Mob create(String id) {
        // Only creates the mob without spawning it, so a test can put items on it first. An id
        // with no entity type throws here.
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id)).orElseThrow().create(LEVEL);
    }

    private static Mob spawn(Mob mob) {
        // A natural spawn with no group data. Every mod effect the tests check is read only after
        // this call returns.
        mob.finalizeSpawn(LEVEL, new DifficultyInstance(), MobSpawnType.NATURAL, null);
        return mob;
    }

    private static Mob spawn(String id) {
        return spawn(create(id));
    }

    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(id)).orElseThrow());
    }

    private static String id(ItemStack stack) {
        // An empty stack reads as "empty" rather than an item id, so assertions compare plain
        // strings.
        return stack.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static List<String> armor(Mob mob) {
        // The same head, chest, legs, feet order as every expected list in the tests.
        return Stream.of(HEAD, CHEST, LEGS, FEET).map(slot -> id(mob.getItemBySlot(slot))).toList();
    }

    private static Map<String, Integer> enchantments(ItemStack stack) {
        // Enchantment ids come from the level's registry access, not from BuiltInRegistries. The
        // LinkedHashMap keeps the stack's own order.
        var registry = LEVEL.registryAccess().registry(Registries.ENCHANTMENT).orElseThrow();
        Map<String, Integer> enchantments = new LinkedHashMap<>();
        stack.getEnchantments().forEach((enchantment, level) -> enchantments.put(registry.getKey(enchantment.value()).toString(), level));
        return enchantments;
    }

    // The stand-in host logs through slf4j-simple, which writes to whatever System.err is at the time.
    private static String log(Executable action) throws Throwable {
        PrintStream stderr = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes sure each line is in the buffer when it is read.
        System.setErr(new PrintStream(captured, true));
        try {
            action.execute();
        } finally {
            // Restored in finally, so an action that throws does not leave later output captured.
            System.setErr(stderr);
        }
        return captured.toString();
    }
}
