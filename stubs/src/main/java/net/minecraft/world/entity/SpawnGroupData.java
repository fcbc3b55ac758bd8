// Stands in for the game's SpawnGroupData, which finalizeSpawn passes along untouched here.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
