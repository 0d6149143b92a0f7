package zalnono.android.appointmentmanager.auth

object InfoObject {
    /**
     * Each external function here is implemented natively through JNI, so it can only be called
     * once the library loaded below is present.
     */
    external fun getKeyClientPushSalt(): String


    external fun deviceAppu(): String

    external fun deviceDroid(): String

    external fun getMyFServSalt(): String

    external fun getBookFServSalt(): String

    external fun getFAPISalt(): String

    external fun getMyFServProjId(): String

    external fun getBookFServProjId(): String

        /**
         * Runs on first access to this object, before any external call; if the library is
         * missing, UnsatisfiedLinkError is thrown here.
         */
        init {
        System.loadLibrary("Store")
    }
}
