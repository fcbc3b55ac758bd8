// Stands in for the game's EquipmentSlot: the slots the mod fills.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, FEET, LEGS, CHEST, HEAD
}
