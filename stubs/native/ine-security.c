/*
 * Stand-in for libine-security, the native library of com.evtatix.inesdk.JNI (the VPN SDK's own;
 * the original cannot be had). Only the functions the Java code calls are here:
 *   verified(Context): INEControler.getInstance and INEService.start2 call it and ignore the
 *     result. This stand-in checks nothing and never reports success: it returns -1.
 *   getDecrypt(src, is_disPlay): NetUtils.decrypt, used for the connect authKey (authType 1, which
 *     must decrypt to the Params JSON) and for ConfigFiles.encryptedArgs. The stand-in's own
 *     cipher: src is hex text of AES/CBC/PKCS5Padding (javax.crypto, called through JNI) with the
 *     16-byte key "IneSdkStandInKey" and IV "IneSdkStandIn-IV"; the plain bytes are UTF-8.
 *     Empty or null src gives "". Bad hex or a bad cipher text leaves a Java exception, which
 *     NetUtils.decrypt catches. is_disPlay is not used.
 * getEncrypt, getCertification, getVerifyCode and the getXxxURL getters are called by nobody and
 * are not implemented.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char *STANDIN_KEY = "IneSdkStandInKey";
static const char *STANDIN_IV = "IneSdkStandIn-IV";

JNIEXPORT jint JNICALL
Java_com_evtatix_inesdk_JNI_verified(JNIEnv *env, jobject thiz, jobject context)
{
    return -1;
}

static int hex_value(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static jbyteArray new_bytes(JNIEnv *env, const char *data, jsize len)
{
    jbyteArray array = (*env)->NewByteArray(env, len);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) data);
    }
    return array;
}

static jobject new_object(JNIEnv *env, const char *class_name, const char *signature, jbyteArray bytes, jstring text)
{
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", signature);
    if (init == NULL) return NULL;
    return text == NULL ? (*env)->NewObject(env, cls, init, bytes)
                        : (*env)->NewObject(env, cls, init, bytes, text);
}

JNIEXPORT jstring JNICALL
Java_com_evtatix_inesdk_JNI_getDecrypt(JNIEnv *env, jobject thiz, jstring src, jboolean is_disPlay)
{
    if (src == NULL || (*env)->GetStringUTFLength(env, src) == 0) {
        return (*env)->NewStringUTF(env, "");
    }

    /* hex text -> cipher bytes */
    const char *hex = (*env)->GetStringUTFChars(env, src, NULL);
    size_t hex_len = strlen(hex);
    if (hex_len % 2 != 0) {
        (*env)->ReleaseStringUTFChars(env, src, hex);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "odd hex length");
        return NULL;
    }
    char *data = malloc(hex_len / 2 + 1);
    for (size_t i = 0; i < hex_len / 2; i++) {
        int hi = hex_value(hex[2 * i]);
        int lo = hex_value(hex[2 * i + 1]);
        if (hi < 0 || lo < 0) {
            free(data);
            (*env)->ReleaseStringUTFChars(env, src, hex);
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "not hex");
            return NULL;
        }
        data[i] = (char) (hi * 16 + lo);
    }
    (*env)->ReleaseStringUTFChars(env, src, hex);
    jbyteArray cipher_bytes = new_bytes(env, data, (jsize) (hex_len / 2));
    free(data);
    if (cipher_bytes == NULL) return NULL;

    /* Cipher.getInstance("AES/CBC/PKCS5Padding").init(DECRYPT_MODE, key, iv).doFinal(bytes) */
    jstring aes = (*env)->NewStringUTF(env, "AES");
    jobject key = new_object(env, "javax/crypto/spec/SecretKeySpec", "([BLjava/lang/String;)V",
            new_bytes(env, STANDIN_KEY, 16), aes);
    if (key == NULL) return NULL;
    jobject iv = new_object(env, "javax/crypto/spec/IvParameterSpec", "([B)V", new_bytes(env, STANDIN_IV, 16), NULL);
    if (iv == NULL) return NULL;

    jclass cipher_class = (*env)->FindClass(env, "javax/crypto/Cipher");
    if (cipher_class == NULL) return NULL;
    jmethodID get_instance = (*env)->GetStaticMethodID(env, cipher_class, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipher_class, get_instance,
            (*env)->NewStringUTF(env, "AES/CBC/PKCS5Padding"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cipher_class, "init",
            "(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V");
    (*env)->CallVoidMethod(env, cipher, init, (jint) 2 /* Cipher.DECRYPT_MODE */, key, iv);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID do_final = (*env)->GetMethodID(env, cipher_class, "doFinal", "([B)[B");
    jbyteArray plain = (jbyteArray) (*env)->CallObjectMethod(env, cipher, do_final, cipher_bytes);
    if ((*env)->ExceptionCheck(env)) return NULL;

    /* new String(plain, "UTF-8") */
    return (jstring) new_object(env, "java/lang/String", "([BLjava/lang/String;)V", plain,
            (*env)->NewStringUTF(env, "UTF-8"));
}
