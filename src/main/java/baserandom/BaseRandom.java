package baserandom;

import java.util.Random;

/**
 * A source of random numbers; subclasses choose the generator.
 */
public abstract class BaseRandom {
    public abstract int randomInt(int fromIndex, int untilIndex);

    public abstract Random getImpl();
}
