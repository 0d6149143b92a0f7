package zalnono.android.appointmentmanager;

public final class Manifest {
    /**
     * Custom C2D_MESSAGE permission for push notifications.
     */
    public static final class permission {
        /**
         * Permission name built from the app package, used for push message delivery.
         */
        public static final String C2D_MESSAGE = "zalnono.android.appointmentmanager.permission.C2D_MESSAGE";
    }
}
