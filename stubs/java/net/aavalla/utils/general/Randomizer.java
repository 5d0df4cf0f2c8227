/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

import java.util.Random;

/**
 * A shared source of random numbers.
 */
public class Randomizer {

    private static final Random RANDOM = new Random();

    private Randomizer() {
    }

    /** Uniform in [0, n). */
    public static int nextInt(int n) {
        return RANDOM.nextInt(n);
    }
}
