/*
 * Hooks the end of finalizeSpawn for zombies and applies the configured loadout when
 * CustomArmorSpawner.shouldReplaceVanillaArmor accepts the mob. MobMixin skips every Zombie
 * instance, so zombie loadouts come from here, apart from drowned, which are excluded below.
 */
package com.eldevex.strongerarmoredmobs.mixin;

import com.eldevex.strongerarmoredmobs.CustomArmorSpawner;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Zombie.class)
public abstract class ZombieMixin {
    /**
     * Zombie subclasses other than Drowned also pass through this hook, because the instanceof
     * check below excludes only Drowned.
     */
    @Inject(method = "finalizeSpawn", at = @At("RETURN"))
    private void strongerarmoredmobs$applyZombieConfiguredLoadout(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            SpawnGroupData spawnGroupData,
            CallbackInfoReturnable<SpawnGroupData> callbackInfo) {
        Mob self = (Mob) (Object) this;
        // Drowned extends Zombie and has its own mixin — skip it here to avoid double-apply.
        if (CustomArmorSpawner.shouldReplaceVanillaArmor(self) && !(self instanceof Drowned)) {
            CustomArmorSpawner.applyConfiguredLoadout(self, level.getRandom());
        }
    }
}
