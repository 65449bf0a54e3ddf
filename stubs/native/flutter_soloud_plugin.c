/*
 * Stand-in for the plugin's native library libflutter_soloud_plugin.so (the audio engine and its
 * Dart bindings): each request is reported through android.util.Log and answered with true.
 */
#include <jni.h>
#include <stdio.h>

static jboolean report(JNIEnv *env, const char *request, jlong engineId) {
  char message[96];
  snprintf(message, sizeof message, "%s for engine %lld", request, (long long) engineId);
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
  (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "flutter_soloud_plugin"),
      (*env)->NewStringUTF(env, message));
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_flutter_soloud_flutter_1soloud_FlutterSoloudPlugin_nativeClearDartCallbackRegistrationsForEngine(
    JNIEnv *env, jclass clazz, jlong engineId) {
  return report(env, "clear Dart callback registrations", engineId);
}

JNIEXPORT jboolean JNICALL
Java_flutter_soloud_flutter_1soloud_FlutterSoloudPlugin_nativeRequestEngineTeardownForEngine(
    JNIEnv *env, jclass clazz, jlong engineId) {
  return report(env, "engine teardown", engineId);
}
