/*
 * Hooks the end of finalizeSpawn for drowned and applies the configured loadout when
 * CustomArmorSpawner.shouldReplaceVanillaArmor accepts the mob. MobMixin and ZombieMixin both skip
 * Drowned instances, so this hook is the only one that equips them.
 */
package com.eldevex.strongerarmoredmobs.mixin;

import com.eldevex.strongerarmoredmobs.CustomArmorSpawner;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Drowned.class)
public abstract class DrownedMixin {
    @Inject(method = "finalizeSpawn", at = @At("RETURN"))
    private void strongerarmoredmobs$applyDrownedConfiguredLoadout(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            SpawnGroupData spawnGroupData,
            CallbackInfoReturnable<SpawnGroupData> callbackInfo) {
        Mob self = (Mob) (Object) this;
        if (CustomArmorSpawner.shouldReplaceVanillaArmor(self)) {
            // The level's random source is passed on, so the loadout draws from the same
            // randomness as the rest of the spawn.
            CustomArmorSpawner.applyConfiguredLoadout(self, level.getRandom());
        }
    }
}
