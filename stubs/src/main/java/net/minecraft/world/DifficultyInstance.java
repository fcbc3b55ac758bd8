// Stands in for the game's DifficultyInstance, which nothing here reads.
package net.minecraft.world;

public class DifficultyInstance {
}
