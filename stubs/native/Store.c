/*
 * A stand-in written for this project: the native library "Store" that auth/InfoObject loads is
 * not part of the repo. Every function returns an empty string; it holds no key and decodes
 * nothing. Built by the Maven build (antrun, gcc) into target/native for the machine it runs on.
 */
#include <jni.h>

#define EMPTY(name) JNIEXPORT jstring JNICALL \
    Java_zalnono_android_appointmentmanager_auth_InfoObject_##name(JNIEnv *env, jobject self) \
    { return (*env)->NewStringUTF(env, ""); }

EMPTY(getKeyClientPushSalt)
EMPTY(deviceAppu)
EMPTY(deviceDroid)
EMPTY(getMyFServSalt)
EMPTY(getBookFServSalt)
EMPTY(getFAPISalt)
EMPTY(getMyFServProjId)
EMPTY(getBookFServProjId)
