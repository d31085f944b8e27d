/*
 * Stand-in for the game's native engine (lib<android.app.lib_name>.so), which is not rebuilt here.
 * It implements every native method of com.zalterex.ike.IkeNative: each logs one line through
 * android.util.Log (tag IKE) with its name and arguments, and does nothing else.
 * inAppPurchaseBought always answers false: nothing is bought.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define LINE 4096
#define IKE(type, name) JNIEXPORT type JNICALL Java_com_zalterex_ike_IkeNative_##name

static void ike_log(JNIEnv *env, const char *fmt, ...) {
	char line[LINE];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	/* FindClass from the calling thread finds Log through the caller's class loader */
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "IKE");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, d, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Appends what obj.method() answers (a String, or an int where sig says so) to line. */
static void add(JNIEnv *env, char *line, jobject obj, const char *method, const char *sig) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID id = (*env)->GetMethodID(env, cls, method, sig);
	size_t n = strlen(line);
	if (sig[2] == 'I') {
		snprintf(line + n, LINE - n, "%d", (*env)->CallIntMethod(env, obj, id));
	} else {
		jstring s = (*env)->CallObjectMethod(env, obj, id);
		const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
		snprintf(line + n, LINE - n, "%s", c ? c : "null");
		if (c) (*env)->ReleaseStringUTFChars(env, s, c);
		(*env)->DeleteLocalRef(env, s);
	}
	(*env)->DeleteLocalRef(env, cls);
}

static void append(char *line, const char *text) {
	strncat(line, text, LINE - strlen(line) - 1);
}

/* Logs name(count: entry, entry, ...), each entry its SKU or, for scores, id name score. */
static void log_array(JNIEnv *env, const char *name, jobjectArray array, int scores) {
	char line[LINE];
	jsize count = array ? (*env)->GetArrayLength(env, array) : 0;
	snprintf(line, sizeof line, "%s(%d", name, (int) count);
	for (jsize i = 0; i < count; i++) {
		jobject entry = (*env)->GetObjectArrayElement(env, array, i);
		append(line, i == 0 ? ": " : ", ");
		if (scores) {
			add(env, line, entry, "getId", "()Ljava/lang/String;");
			append(line, " ");
			add(env, line, entry, "getName", "()Ljava/lang/String;");
			append(line, " ");
			add(env, line, entry, "getScore", "()I");
		} else {
			add(env, line, entry, "getSku", "()Ljava/lang/String;");
		}
		(*env)->DeleteLocalRef(env, entry);
	}
	append(line, ")");
	ike_log(env, "%s", line);
}

/* Logs name(a) or, with two, name(a, b). */
static void log_strings(JNIEnv *env, const char *name, jstring a, jstring b, int two) {
	const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
	const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
	if (two) ike_log(env, "%s(%s, %s)", name, ca ? ca : "null", cb ? cb : "null");
	else ike_log(env, "%s(%s)", name, ca ? ca : "null");
	if (ca) (*env)->ReleaseStringUTFChars(env, a, ca);
	if (cb) (*env)->ReleaseStringUTFChars(env, b, cb);
}

IKE(void, nativeSetScreenSize)(JNIEnv *env, jclass c, jint w, jint h) { ike_log(env, "nativeSetScreenSize(%d, %d)", w, h); }
IKE(void, nativeInit)(JNIEnv *env, jclass c) { ike_log(env, "nativeInit()"); }
IKE(void, nativeStart)(JNIEnv *env, jclass c) { ike_log(env, "nativeStart()"); }
IKE(void, nativeTick)(JNIEnv *env, jclass c) { ike_log(env, "nativeTick()"); }
IKE(void, nativeStop)(JNIEnv *env, jclass c) { ike_log(env, "nativeStop()"); }
IKE(void, nativePause)(JNIEnv *env, jclass c) { ike_log(env, "nativePause()"); }
IKE(void, nativeResume)(JNIEnv *env, jclass c) { ike_log(env, "nativeResume()"); }
IKE(void, nativeToastResponse)(JNIEnv *env, jclass c, jint id, jint response) { ike_log(env, "nativeToastResponse(%d, %d)", id, response); }
IKE(void, nativeQuit)(JNIEnv *env, jclass c) { ike_log(env, "nativeQuit()"); }
IKE(void, nativeRestart)(JNIEnv *env, jclass c) { ike_log(env, "nativeRestart()"); }
IKE(void, nativeSetShaderSupport)(JNIEnv *env, jclass c, jboolean s) { ike_log(env, "nativeSetShaderSupport(%s)", s ? "true" : "false"); }
IKE(void, putConstant)(JNIEnv *env, jclass c, jstring name, jstring value) { log_strings(env, "putConstant", name, value, 1); }
IKE(void, onNativeResize)(JNIEnv *env, jclass c, jint x, jint y) { ike_log(env, "onNativeResize(%d, %d)", x, y); }
IKE(void, onNativeKeyDown)(JNIEnv *env, jclass c, jint key) { ike_log(env, "onNativeKeyDown(%d)", key); }
IKE(void, onNativeKeyUp)(JNIEnv *env, jclass c, jint key) { ike_log(env, "onNativeKeyUp(%d)", key); }
IKE(void, onNativeTouch)(JNIEnv *env, jclass c, jint action, jint id, jfloat x, jfloat y, jfloat p) {
	ike_log(env, "onNativeTouch(%d, %d, %.2f, %.2f, %.2f)", action, id, x, y, p);
}
IKE(void, onNativeAccel)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { ike_log(env, "onNativeAccel(%.2f, %.2f, %.2f)", x, y, z); }
IKE(void, onNativeGyro)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { ike_log(env, "onNativeGyro(%.2f, %.2f, %.2f)", x, y, z); }
IKE(void, onNativeMagneticField)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { ike_log(env, "onNativeMagneticField(%.2f, %.2f, %.2f)", x, y, z); }
IKE(void, onNativeOrientation)(JNIEnv *env, jclass c, jfloat yaw, jfloat pitch, jfloat roll) { ike_log(env, "onNativeOrientation(%.2f, %.2f, %.2f)", yaw, pitch, roll); }
IKE(void, onNativeHighScoreUpdate)(JNIEnv *env, jclass c, jobjectArray entries) { log_array(env, "onNativeHighScoreUpdate", entries, 1); }
IKE(void, onUserHighScoreRead)(JNIEnv *env, jclass c, jint score) { ike_log(env, "onUserHighScoreRead(%d)", score); }
IKE(void, urlDownloadDone)(JNIEnv *env, jclass c, jint id, jint result, jbyteArray bytes) {
	ike_log(env, "urlDownloadDone(%d, %d, byte[%d])", id, result, bytes ? (int) (*env)->GetArrayLength(env, bytes) : 0);
}
IKE(void, urlDownloadProgressIndicator)(JNIEnv *env, jclass c, jint id, jint value) { ike_log(env, "urlDownloadProgressIndicator(%d, %d)", id, value); }
IKE(void, onInAppItemsInfo)(JNIEnv *env, jclass c, jobjectArray items) { log_array(env, "onInAppItemsInfo", items, 0); }
IKE(void, onInAppPurchasesInfo)(JNIEnv *env, jclass c, jobjectArray purchases) { log_array(env, "onInAppPurchasesInfo", purchases, 0); }
IKE(jboolean, inAppPurchaseBought)(JNIEnv *env, jclass c, jstring sku) {
	log_strings(env, "inAppPurchaseBought", sku, NULL, 0);
	return JNI_FALSE;
}
IKE(void, nativeSendFocusEvent)(JNIEnv *env, jclass c, jint state) { ike_log(env, "nativeSendFocusEvent(%d)", state); }
