// Stands in for the game's RandomSource, over a seeded java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Only two draws exist here, while the game's RandomSource is an interface offering many more.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public double nextDouble() {
        return random.nextDouble();
    }

    public int nextIntBetweenInclusive(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
