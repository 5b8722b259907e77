/*
 * Kotlin Random that fetches the calling thread's ThreadLocalRandom on every call, so each thread
 * uses its own generator; nextInt excludes untilIndex.
 */
package random;

import kotlin.random.AbstractPlatformRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadRandom extends AbstractPlatformRandom {
    @Override
    public int nextInt(int fromIndex, int untilIndex) {
        return ThreadLocalRandom.current().nextInt(fromIndex, untilIndex);
    }

    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
