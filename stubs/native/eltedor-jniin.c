/*
 * Stand-in for libeltedor-jniin, the native library of in.eltedor.encryption.jni.JNI (the original
 * cannot be had). Only the functions the Java code calls are here:
 *   getEncrypt / getDecrypt (VpnUtils.encryptTextWithMode / decryptTextWithMode): call back into
 *     in.eltedor.encryption.CipherUtils.encrypt / decrypt(input, password, salt, iv, gzip) with key
 *     material of this stand-in's own, chosen by the key index (mode); no Context is used, so a
 *     plain JVM (the backend stand-in) can load this library too. CipherHelper uses
 *     AES/CBC/PKCS7Padding, which needs a provider that offers it (BouncyCastle: Robolectric adds it).
 *   getVerifyCode(ewmCode, verifyCode), getKeyHash(context), getCertification(context) (LoginUtil's
 *     login parameters): plain values computed from the inputs (64-bit FNV-1a, 16 hex digits):
 *       getVerifyCode    = fnv1a64(ewmCode + "|" + verifyCode)
 *       getKeyHash       = fnv1a64("keyhash|" + context.getPackageName())
 *       getCertification = fnv1a64("certification|" + context.getPackageName())
 *     A null string counts as "".
 * verified(Context) is called by nobody and is not implemented.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

/* CipherHelper builds the IV from the bytes of this string: it must be 16 bytes long. */
static const char *STANDIN_IV = "ElteDorStandInIV";

static void key_material(jint mode, char *password, size_t password_len, char *salt, size_t salt_len)
{
    snprintf(password, password_len, "eltedor-standin-password-%d", (int) mode);
    snprintf(salt, salt_len, "eltedor-standin-salt-%d", (int) mode);
}

static jstring call_cipher(JNIEnv *env, const char *method, jstring content, jboolean gzip, jint mode)
{
    char password[64];
    char salt[64];
    jclass cls = (*env)->FindClass(env, "in/eltedor/encryption/CipherUtils");
    if (cls == NULL) {
        return NULL; /* NoClassDefFoundError is pending */
    }
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, method,
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)Ljava/lang/String;");
    if (mid == NULL) {
        return NULL;
    }
    key_material(mode, password, sizeof(password), salt, sizeof(salt));
    jstring jpassword = (*env)->NewStringUTF(env, password);
    jstring jsalt = (*env)->NewStringUTF(env, salt);
    jstring jiv = (*env)->NewStringUTF(env, STANDIN_IV);
    jstring result = (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, content, jpassword, jsalt, jiv, gzip);
    (*env)->DeleteLocalRef(env, jpassword);
    (*env)->DeleteLocalRef(env, jsalt);
    (*env)->DeleteLocalRef(env, jiv);
    (*env)->DeleteLocalRef(env, cls);
    return result;
}

JNIEXPORT jstring JNICALL
Java_in_eltedor_encryption_jni_JNI_getEncrypt(JNIEnv *env, jobject thiz, jstring content, jboolean isFront, jint key)
{
    return call_cipher(env, "encrypt", content, isFront, key);
}

JNIEXPORT jstring JNICALL
Java_in_eltedor_encryption_jni_JNI_getDecrypt(JNIEnv *env, jobject thiz, jstring content, jboolean isFront, jint key)
{
    return call_cipher(env, "decrypt", content, isFront, key);
}

static uint64_t fnv1a64(uint64_t hash, const char *text)
{
    for (const unsigned char *p = (const unsigned char *) text; *p; p++) {
        hash ^= *p;
        hash *= 1099511628211ULL;
    }
    return hash;
}

static const uint64_t FNV_OFFSET = 14695981039346656037ULL;

/* Hashes prefix + the Java string (null counts as ""), returns 16 hex digits. */
static jstring hash_string(JNIEnv *env, const char *prefix, jstring text, const char *suffix, jstring text2)
{
    char hex[17];
    uint64_t hash = fnv1a64(FNV_OFFSET, prefix);
    if (text != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        hash = fnv1a64(hash, chars);
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    if (suffix != NULL) {
        hash = fnv1a64(hash, suffix);
        if (text2 != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, text2, NULL);
            hash = fnv1a64(hash, chars);
            (*env)->ReleaseStringUTFChars(env, text2, chars);
        }
    }
    snprintf(hex, sizeof(hex), "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, hex);
}

static jstring package_name(JNIEnv *env, jobject context)
{
    if (context == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, context);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallObjectMethod(env, context, mid);
}

JNIEXPORT jstring JNICALL
Java_in_eltedor_encryption_jni_JNI_getVerifyCode(JNIEnv *env, jobject thiz, jstring ewmCode, jstring verifyCode)
{
    return hash_string(env, "", ewmCode, "|", verifyCode);
}

JNIEXPORT jstring JNICALL
Java_in_eltedor_encryption_jni_JNI_getKeyHash(JNIEnv *env, jobject thiz, jobject context)
{
    jstring pkg = package_name(env, context);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return hash_string(env, "keyhash|", pkg, NULL, NULL);
}

JNIEXPORT jstring JNICALL
Java_in_eltedor_encryption_jni_JNI_getCertification(JNIEnv *env, jobject thiz, jobject context)
{
    jstring pkg = package_name(env, context);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return hash_string(env, "certification|", pkg, NULL, NULL);
}
