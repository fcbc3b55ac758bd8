/*
 * Hooks the end of finalizeSpawn for skeleton-type mobs. When
 * CustomArmorSpawner.shouldReplaceVanillaArmor accepts the mob, the hook hands the mob and the
 * level's random source to applyConfiguredLoadout. MobMixin skips AbstractSkeleton instances, so
 * this is the one place their configured loadout is applied.
 */
package com.eldevex.strongerarmoredmobs.mixin;

import com.eldevex.strongerarmoredmobs.CustomArmorSpawner;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractSkeleton.class)
public abstract class AbstractSkeletonMixin {
    /**
     * Injecting at RETURN applies the loadout after everything finalizeSpawn itself has set on the
     * mob.
     */
    @Inject(method = "finalizeSpawn", at = @At("RETURN"))
    private void strongerarmoredmobs$applySkeletonConfiguredLoadout(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            SpawnGroupData spawnGroupData,
            CallbackInfoReturnable<SpawnGroupData> callbackInfo) {
        Mob self = (Mob) (Object) this;
        if (CustomArmorSpawner.shouldReplaceVanillaArmor(self)) {
            CustomArmorSpawner.applyConfiguredLoadout(self, level.getRandom());
        }
    }
}
