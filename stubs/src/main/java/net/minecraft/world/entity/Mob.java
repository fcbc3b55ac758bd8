// Stands in for the game's Mob: equipment, drop chances, effects, and the spawn steps the mod's
// mixins hook into.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob {
    private final EntityType<?> type;
    private final Level level;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private BlockPos position = new BlockPos(0, 0, 0);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        items.put(slot, stack);
    }

    public float getEquipmentDropChance(EquipmentSlot slot) {
        // An unset slot gives 0 here, unlike the game, which starts every slot at 0.085.
        return dropChances.getOrDefault(slot, 0.0F);
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public void addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    /**
     * Only equipment is set here, unlike the game's version, which also adjusts attributes and
     * handedness.
     */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return spawnGroupData;
    }

    // The vanilla roll, kept plain: one armor piece and one mainhand item, so a run shows whether it ran.
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Both items go on at every spawn and the random and difficulty are ignored, unlike the
        // game's roll, which may equip nothing.
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse("diamond_helmet")).orElseThrow()));
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse("stick")).orElseThrow()));
    }
}
