/*
 * Stand-in for the app's native library "native-lib" (its code is not in the project): JNI for
 * com.prisania.walktalkie.url.URLConfig.apiServer(). The API address comes from the Java system property
 * "walkie.api.server" (e.g. -Dwalkie.api.server=http://127.0.0.1:8089/); NULL when it is unset.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_prisania_walktalkie_url_URLConfig_apiServer(JNIEnv *env, jclass clazz)
{
    jclass system;
    jmethodID getProperty;
    jstring key;
    jobject value;

    (void) clazz;

    system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL)
        return NULL;

    getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                            "(Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL)
        return NULL;

    key = (*env)->NewStringUTF(env, "walkie.api.server");
    if (key == NULL)
        return NULL;

    /* System.getProperty(key): the value, or NULL when unset (a pending exception passes on to Java). */
    value = (*env)->CallStaticObjectMethod(env, system, getProperty, key);

    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    return (jstring) value;
}
