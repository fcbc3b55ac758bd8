/*
 * Two hooks on Mob work as a pair. At the head of populateDefaultEquipmentSlots, the vanilla
 * default gear is cancelled for any mob that CustomArmorSpawner.shouldReplaceVanillaArmor accepts.
 * At the end of finalizeSpawn, the configured loadout is applied in its place. The second hook
 * leaves zombies, drowned and skeleton-type mobs to their own mixins, so each mob gets the loadout
 * only once.
 */
package com.eldevex.strongerarmoredmobs.mixin;

import com.eldevex.strongerarmoredmobs.CustomArmorSpawner;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobMixin {
    /**
     * Cancelling at HEAD skips only Mob's own body of this method. A subclass override still runs
     * whatever it does before or after its super call.
     */
    @Inject(method = "populateDefaultEquipmentSlots", at = @At("HEAD"), cancellable = true)
    private void strongerarmoredmobs$replaceVanillaArmor(RandomSource random, DifficultyInstance difficulty, CallbackInfo callbackInfo) {
        // The (Mob)(Object) cast is the usual mixin idiom: at compile time this class is not a
        // Mob, but at runtime this is the target instance.
        Mob self = (Mob) (Object) this;
        if (CustomArmorSpawner.shouldReplaceVanillaArmor(self)) {
            callbackInfo.cancel();
        }
    }

    @Inject(method = "finalizeSpawn", at = @At("RETURN"))
    private void strongerarmoredmobs$applyGenericConfiguredLoadout(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            SpawnGroupData spawnGroupData,
            CallbackInfoReturnable<SpawnGroupData> callbackInfo) {
        Mob self = (Mob) (Object) this;
        // Zombie, Drowned and AbstractSkeleton each have their own dedicated mixin,
        // so we skip those classes here.
        // This generic hook covers every other mob type.
        boolean alreadyHandledByDedicatedMixin = self instanceof Zombie
                || self instanceof Drowned
                || self instanceof AbstractSkeleton;

        if (CustomArmorSpawner.shouldReplaceVanillaArmor(self) && !alreadyHandledByDedicatedMixin) {
            CustomArmorSpawner.applyConfiguredLoadout(self, level.getRandom());
        }
    }
}
