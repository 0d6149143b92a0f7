package zalnono.android.appointmentmanager.ratings.utils;

/**
 * Label sets for RatingReviews bars, top bar first.
 */
public class BarLabels {

    /**
     * Star counts, 5 down to 1.
     */
    public static final String[] STYPE3 = {"5", "4", "3", "2", "1"};
}
