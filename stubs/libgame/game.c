/*
 * 替身：原生游戏 libgame（游戏本身不在此重建）。
 * 实现 CopyResCall 的 native 方法：每次调用都以 "libgame" 为标签写进 android.util.Log，
 * loginSuccCall 读回 xiyou.getUID()，getPayInfos 以本替身的角色调用 xiyou.recvSDKPayInfo。
 */
#include <jni.h>
#include <stdio.h>

#define SERVER_ID "7"
#define ROLE_NAME "wukong"

static void logLine(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "libgame"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_seltenix_xiyou_CopyResCall_copyCompleteCall(JNIEnv *env, jobject thiz, jint type)
{
	char line[64];
	snprintf(line, sizeof(line), "copyCompleteCall %d", (int) type);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_seltenix_xiyou_CopyResCall_copySingleFileCall(JNIEnv *env, jobject thiz)
{
	logLine(env, "copySingleFileCall");
}

JNIEXPORT void JNICALL Java_com_seltenix_xiyou_CopyResCall_loginSuccCall(JNIEnv *env, jobject thiz)
{
	jclass xiyou = (*env)->FindClass(env, "com/seltenix/xiyou/xiyou");
	jmethodID getUID = (*env)->GetStaticMethodID(env, xiyou, "getUID", "()Ljava/lang/String;");
	jstring uid = (jstring) (*env)->CallStaticObjectMethod(env, xiyou, getUID);
	const char *chars = (*env)->GetStringUTFChars(env, uid, NULL);
	char line[256];
	snprintf(line, sizeof(line), "loginSuccCall %s", chars);
	(*env)->ReleaseStringUTFChars(env, uid, chars);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_seltenix_xiyou_CopyResCall_payFinishSuccCall(JNIEnv *env, jobject thiz)
{
	logLine(env, "payFinishSuccCall");
}

JNIEXPORT void JNICALL Java_com_seltenix_xiyou_CopyResCall_getPayInfos(JNIEnv *env, jobject thiz)
{
	logLine(env, "getPayInfos");
	jclass xiyou = (*env)->FindClass(env, "com/seltenix/xiyou/xiyou");
	jmethodID recv = (*env)->GetStaticMethodID(env, xiyou, "recvSDKPayInfo", "(Ljava/lang/String;)Z");
	(*env)->CallStaticBooleanMethod(env, xiyou, recv, (*env)->NewStringUTF(env, SERVER_ID ";1;" ROLE_NAME));
}
