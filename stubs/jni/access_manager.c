/*
 * Stand-in for the native half of com.twilio.common.AccessManager (libtwilio_common_android_so):
 * keeps the access token and reads the identity and expiry from its payload, a JWT of the form
 * base64url(header) "." base64url(JSON with "identity" and "exp") "." signature.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    char *token;
    char *identity;
    double exp;
} access_manager;

static access_manager *am(jlong pointer) {
    return (access_manager *) (intptr_t) pointer;
}

static int b64url(char c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '-' || c == '+') return 62;
    if (c == '_' || c == '/') return 63;
    return -1;
}

/* The decoded text between the first and second '.', or NULL. */
static char *payload(const char *token) {
    const char *start = strchr(token, '.');
    if (start == NULL) return NULL;
    start++;
    char *out = malloc(strlen(start) + 1);
    size_t n = 0;
    unsigned bits = 0;
    int count = 0;
    for (int v; (v = b64url(*start)) >= 0; start++) {
        bits = (bits << 6) | (unsigned) v;
        count += 6;
        if (count >= 8) {
            count -= 8;
            out[n++] = (char) (bits >> count);
            bits &= (1u << count) - 1;
        }
    }
    out[n] = '\0';
    return out;
}

/* The text after "key" and its colon, or NULL. */
static const char *value(const char *json, const char *key) {
    char quoted[16];
    snprintf(quoted, sizeof quoted, "\"%s\"", key);
    const char *p = strstr(json, quoted);
    if (p == NULL) return NULL;
    p += strlen(quoted);
    return p + strspn(p, " \t\r\n:");
}

static void parse(JNIEnv *env, access_manager *m, jstring token) {
    const char *chars = (*env)->GetStringUTFChars(env, token, NULL);
    free(m->token);
    free(m->identity);
    m->token = strdup(chars);
    m->identity = NULL;
    m->exp = 0;
    (*env)->ReleaseStringUTFChars(env, token, chars);
    char *json = payload(m->token);
    if (json == NULL) return;
    const char *v = value(json, "identity");
    const char *end = v != NULL && *v == '"' ? strchr(v + 1, '"') : NULL;
    if (end != NULL) m->identity = strndup(v + 1, (size_t) (end - v - 1));
    v = value(json, "exp");
    if (v != NULL) m->exp = strtod(v, NULL);
    free(json);
}

/* Tells the Java object of the token: onTokenUpdated(token), or onError when it has no identity. */
static void report(JNIEnv *env, jobject self, access_manager *m, jstring token, int updated) {
    jclass cls = (*env)->GetObjectClass(env, self);
    if (m->identity == NULL) {
        jmethodID onError = (*env)->GetMethodID(env, cls, "onError", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, self, onError, (*env)->NewStringUTF(env, "Access token has no identity"));
    } else if (updated) {
        jmethodID onTokenUpdated = (*env)->GetMethodID(env, cls, "onTokenUpdated", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, self, onTokenUpdated, token);
    }
}

JNIEXPORT jlong JNICALL Java_com_twilio_common_AccessManager_nativeCreate(JNIEnv *env, jobject self, jstring token) {
    access_manager *m = calloc(1, sizeof *m);
    parse(env, m, token);
    report(env, self, m, token, 0);
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL Java_com_twilio_common_AccessManager_nativeDispose(JNIEnv *env, jclass cls, jlong pointer) {
    access_manager *m = am(pointer);
    free(m->token);
    free(m->identity);
    free(m);
}

JNIEXPORT jlong JNICALL Java_com_twilio_common_AccessManager_nativeGetAccessManagerHandle(JNIEnv *env, jobject self, jlong pointer) {
    return pointer;
}

JNIEXPORT jstring JNICALL Java_com_twilio_common_AccessManager_nativeGetIdentity(JNIEnv *env, jobject self, jlong pointer) {
    return am(pointer)->identity == NULL ? NULL : (*env)->NewStringUTF(env, am(pointer)->identity);
}

JNIEXPORT jstring JNICALL Java_com_twilio_common_AccessManager_nativeGetToken(JNIEnv *env, jobject self, jlong pointer) {
    return (*env)->NewStringUTF(env, am(pointer)->token);
}

JNIEXPORT jboolean JNICALL Java_com_twilio_common_AccessManager_nativeIsExpired(JNIEnv *env, jobject self, jlong pointer) {
    return am(pointer)->exp <= (double) time(NULL);
}

JNIEXPORT jdouble JNICALL Java_com_twilio_common_AccessManager_nativeGetTokenExpTime(JNIEnv *env, jobject self, jlong pointer) {
    return am(pointer)->exp;
}

JNIEXPORT void JNICALL Java_com_twilio_common_AccessManager_nativeUpdateToken(JNIEnv *env, jobject self, jlong pointer, jstring token) {
    parse(env, am(pointer), token);
    report(env, self, am(pointer), token, 1);
}
