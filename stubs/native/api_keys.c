/*
 * Stand-in for the app's native api-keys library (libapi-keys.so), which is not part of this
 * repository. ValmeraApplication.getMagic and getNewMagic return the values of the environment
 * variables VALMERA_API_KEYS_MAGIC and VALMERA_API_KEYS_NEW_MAGIC (empty when unset): a setting
 * of this machine, never a real key.
 */
#include <jni.h>
#include <stdlib.h>

static jstring from_env(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_co_valmera_app_ValmeraApplication_getMagic(JNIEnv *env, jclass cls) {
    return from_env(env, "VALMERA_API_KEYS_MAGIC");
}

JNIEXPORT jstring JNICALL Java_co_valmera_app_ValmeraApplication_getNewMagic(JNIEnv *env, jclass cls) {
    return from_env(env, "VALMERA_API_KEYS_NEW_MAGIC");
}
