// Stands in for the game's PathfinderMob, made concrete to serve every mob type without a class of
// its own here (the piglin), so only MobMixin's generic hook equips it.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
