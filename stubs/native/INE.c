/*
 * Stand-in for libINE, the native bridge of com.evtatix.inesdk.INE to the VPN engine (the engine
 * and the original library cannot be had). Only the functions the Java code calls are here. The
 * stand-in keeps what it is handed in files under the basePath it is given (the app's data dir):
 *   sendrule(rules, basePath)  writes rules to <basePath>ine-rules.conf      (INEControler)
 *   sendapp(rules, filesDir)   writes rules to <filesDir>ine-app-rules.conf  (INE.sendAppRules)
 *   sendfd(fd, basePath)       accepts the tun descriptor: -1 for a negative fd, else 0 (INEService)
 *   jniclose(fd)               closes the descriptor (ProtectSocketHandler)
 *   getABI()                   the Android ABI name of the machine it was built for, the assets
 *                              folder the module files are copied from (INEControler)
 *   getRuntimeLog(basePath)    the runtime log <basePath>ine-runtime.log, "" when there is none
 *   clearRuntimeLog(basePath)  empties that log
 * Each of sendrule, sendapp and sendfd appends one line to the runtime log.
 * sendMessage, exec and getIpFlow are called by nobody and are not implemented.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define RUNTIME_LOG "ine-runtime.log"

static char *path_of(JNIEnv *env, jstring base, const char *name)
{
    const char *dir = base == NULL ? "" : (*env)->GetStringUTFChars(env, base, NULL);
    size_t len = strlen(dir) + strlen(name) + 1;
    char *path = malloc(len);
    snprintf(path, len, "%s%s", dir, name);
    if (base != NULL) {
        (*env)->ReleaseStringUTFChars(env, base, dir);
    }
    return path;
}

static void append_log(JNIEnv *env, jstring base, const char *line)
{
    char *path = path_of(env, base, RUNTIME_LOG);
    FILE *f = fopen(path, "a");
    if (f != NULL) {
        fprintf(f, "%s\n", line);
        fclose(f);
    }
    free(path);
}

static void write_text(JNIEnv *env, jstring base, const char *name, jstring text, const char *what)
{
    char line[128];
    const char *chars = text == NULL ? "" : (*env)->GetStringUTFChars(env, text, NULL);
    size_t len = strlen(chars);
    char *path = path_of(env, base, name);
    FILE *f = fopen(path, "w");
    if (f != NULL) {
        fwrite(chars, 1, len, f);
        fclose(f);
    }
    free(path);
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    snprintf(line, sizeof(line), "%s: %zu bytes", what, len);
    append_log(env, base, line);
}

JNIEXPORT void JNICALL
Java_com_evtatix_inesdk_INE_sendrule(JNIEnv *env, jobject thiz, jstring rules, jstring basePath)
{
    write_text(env, basePath, "ine-rules.conf", rules, "sendrule");
}

JNIEXPORT void JNICALL
Java_com_evtatix_inesdk_INE_sendapp(JNIEnv *env, jobject thiz, jstring rules, jstring filesDir)
{
    write_text(env, filesDir, "ine-app-rules.conf", rules, "sendapp");
}

JNIEXPORT jint JNICALL
Java_com_evtatix_inesdk_INE_sendfd(JNIEnv *env, jobject thiz, jint fd, jstring basePath)
{
    char line[64];
    if (fd < 0) {
        return -1;
    }
    snprintf(line, sizeof(line), "sendfd: %d", (int) fd);
    append_log(env, basePath, line);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_evtatix_inesdk_INE_jniclose(JNIEnv *env, jobject thiz, jint fd)
{
    close(fd);
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_inesdk_INE_getABI(JNIEnv *env, jobject thiz)
{
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#elif defined(__x86_64__)
    return (*env)->NewStringUTF(env, "x86_64");
#elif defined(__arm__)
    return (*env)->NewStringUTF(env, "armeabi-v7a");
#elif defined(__i386__)
    return (*env)->NewStringUTF(env, "x86");
#else
    return (*env)->NewStringUTF(env, "unknown");
#endif
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_inesdk_INE_getRuntimeLog(JNIEnv *env, jobject thiz, jstring basePath)
{
    char *path = path_of(env, basePath, RUNTIME_LOG);
    FILE *f = fopen(path, "rb");
    free(path);
    if (f == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *text = malloc(size + 1);
    size_t read = fread(text, 1, size, f);
    text[read] = '\0';
    fclose(f);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

JNIEXPORT void JNICALL
Java_com_evtatix_inesdk_INE_clearRuntimeLog(JNIEnv *env, jobject thiz, jstring basePath)
{
    char *path = path_of(env, basePath, RUNTIME_LOG);
    FILE *f = fopen(path, "w");
    if (f != NULL) {
        fclose(f);
    }
    free(path);
}
