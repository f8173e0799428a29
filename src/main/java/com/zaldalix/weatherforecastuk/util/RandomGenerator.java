/*
 * Returns a random int from from inclusive to to exclusive; to must exceed from.
 */
package com.zaldalix.weatherforecastuk.util;

import java.util.Random;

public class RandomGenerator {

    public static int between(int from, int to) {
        Random random = new Random();
        return random.nextInt(to - from) + from;
    }
}
