package random;

import baserandom.BaseRandom;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadRandom extends BaseRandom {
    @Override
    public int randomInt(int fromIndex, int untilIndex) {
        // Upper bound is exclusive, and fromIndex must be below untilIndex or nextInt throws
        // IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(fromIndex, untilIndex);
    }

    @Override
    public Random getImpl() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(random, "current(...)");
        return random;
    }
}
