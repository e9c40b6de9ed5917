/*
 * Level tests that an appender's isAccept runs. Each factory returns one private subclass whose
 * isAppend compares the level with fixed bounds. equalFilter matches a single level, and
 * lessThanFilter and moreThanFilter use strict comparisons. betweenFilter turns inclusive ends
 * into exclusive bounds, so BetweenFilter only needs strict tests.
 */
package v.log.appender;

/**
 * filter define:
 * define what order log will info will append.
 *
 * @see {@link VLogAppender#isAccept(int)}
 * @see {@link VLogAbsAppender#filters}
 */
public abstract class VLogFilter {

    public static final VLogFilter equalFilter(int dstLevel) {
        return new EqualFilter(dstLevel);
    }

    public static final VLogFilter betweenFilter(int min, boolean includeMin, int max, boolean includeMax) {
        // Inclusive ends are widened by one so the strict test still admits them. For example, min
        // 2 inclusive and max 5 exclusive give bounds 1 and 5, which accept levels 2, 3 and 4.
        min = min - (includeMin ? 1 : 0);
        max = (includeMax ? 1 : 0) + max;
        return new BetweenFilter(min, max);
    }

    public static final VLogFilter lessThanFilter(int max) {
        return new LessThanFilter(max);
    }

    public static final VLogFilter moreThanFilter(int min) {
        return new MoreThanFilter(min);
    }

    /**
     * to vlog system decide the append style
     *
     * @param level the log level
     * @return true mean accept this level;else not
     */
    protected abstract boolean isAppend(int level);

    private static final class EqualFilter extends VLogFilter {
        private final int dstLevel;

        private EqualFilter(int dstLevel) {
            this.dstLevel = dstLevel;
        }

        @Override
        protected boolean isAppend(int level) {
            return dstLevel == level;
        }
    }

    private static final class BetweenFilter extends VLogFilter {
        private final int min;
        private final int max;

        private BetweenFilter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        protected boolean isAppend(int level) {
            return level > min && level < max;
        }
    }

    private static final class LessThanFilter extends VLogFilter {
        private final int max;

        private LessThanFilter(int max) {
            this.max = max;
        }

        @Override
        protected boolean isAppend(int level) {
            // The comparison is strict, so lessThanFilter(3) refuses level 3 and moreThanFilter(3)
            // also refuses it.
            return level < max;
        }
    }

    private static final class MoreThanFilter extends VLogFilter {
        private final int min;

        private MoreThanFilter(int min) {
            this.min = min;
        }

        @Override
        protected boolean isAppend(int level) {
            return level > min;
        }
    }

}
