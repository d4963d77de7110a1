/*
 * Stand-in for the order client's native library (OrderClientLibrary-1.2.dll), for tests and local
 * runs on this machine. It implements the JNI methods of OrderClientLibrary that the connector
 * calls, keeping its state in files beside the library file itself:
 *   orderclient-config.xml  the client configuration returned by getConfigETKA
 *   pl24orders.path         the PL24 orders folder set by setPl24OrdersRootPath
 * An added order is copied to <orders folder>/<brand>/<order id>.xml (order id read from the POI
 * XML's order-id attribute). An order counts as processed once <order id>.done exists beside it.
 * Errors are thrown as java.lang.RuntimeException whose message is an error code
 * (see OrderClientLibrary.describeErrorCode).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <errno.h>
#include <libgen.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define CONFIG_FILE "orderclient-config.xml"
#define PATH_FILE "pl24orders.path"
#define DEFAULT_ORDERS "PL24Orders"

/* Folder this library was loaded from. */
static void lib_dir(char *out, size_t len) {
    Dl_info info;
    char tmp[4096];
    if (dladdr((void *) lib_dir, &info) && info.dli_fname) {
        snprintf(tmp, sizeof tmp, "%s", info.dli_fname);
        snprintf(out, len, "%s", dirname(tmp));
    } else {
        snprintf(out, len, ".");
    }
}

static void state_file(char *out, size_t len, const char *name) {
    char dir[4096];
    lib_dir(dir, sizeof dir);
    snprintf(out, len, "%s/%s", dir, name);
}

/* Reads a whole file; the caller frees. NULL if it can't be read. */
static char *read_file(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(n + 1);
    size_t got = fread(buf, 1, n, f);
    buf[got] = 0;
    fclose(f);
    return buf;
}

static void throw_code(JNIEnv *env, const char *code) {
    jclass c = (*env)->FindClass(env, "java/lang/RuntimeException");
    (*env)->ThrowNew(env, c, code);
}

/* The kept orders folder, "" when none was set. */
static void orders_root(char *out, size_t len) {
    char path[4096];
    state_file(path, sizeof path, PATH_FILE);
    char *kept = read_file(path);
    snprintf(out, len, "%s", kept ? kept : "");
    free(kept);
    out[strcspn(out, "\r\n")] = 0;
}

static int mkdirs(const char *path) {
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            if (mkdir(tmp, 0777) != 0 && errno != EEXIST) return -1;
            *p = '/';
        }
    }
    return (mkdir(tmp, 0777) != 0 && errno != EEXIST) ? -1 : 0;
}

/* Copies the value of attribute name="..." found in text into out; 0 if absent. */
static int attribute(const char *text, const char *end, const char *name, char *out, size_t len) {
    char key[64];
    snprintf(key, sizeof key, "%s=\"", name);
    const char *p = strstr(text, key);
    if (!p || (end && p >= end)) return 0;
    p += strlen(key);
    const char *q = strchr(p, '"');
    if (!q) return 0;
    snprintf(out, len, "%.*s", (int) (q - p), p);
    return 1;
}

JNIEXPORT jstring JNICALL Java_de_obnefen_combox_connector_orderclient_OrderClientLibrary_getConfigETKA(
        JNIEnv *env, jobject self, jstring location) {
    char path[4096];
    state_file(path, sizeof path, CONFIG_FILE);
    char *xml = read_file(path);
    if (!xml) {
        throw_code(env, "1");
        return NULL;
    }
    jstring result = (*env)->NewStringUTF(env, xml);
    free(xml);
    return result;
}

JNIEXPORT jstring JNICALL Java_de_obnefen_combox_connector_orderclient_OrderClientLibrary_getPl24OrdersRootPath(
        JNIEnv *env, jobject self) {
    char root[4096];
    orders_root(root, sizeof root);
    return (*env)->NewStringUTF(env, root);
}

/* 0 ok, 1 no common path, 2 can't create the folder, 3 can't open it to all users, 4 no access. */
JNIEXPORT jint JNICALL Java_de_obnefen_combox_connector_orderclient_OrderClientLibrary_setPl24OrdersRootPath(
        JNIEnv *env, jobject self, jstring orderPath) {
    char root[4096] = "";
    if (orderPath) {
        const char *s = (*env)->GetStringUTFChars(env, orderPath, NULL);
        snprintf(root, sizeof root, "%s", s);
        (*env)->ReleaseStringUTFChars(env, orderPath, s);
    }
    if (!root[0]) {
        /* No path given: keep the one set before, else the common folder beside the library. */
        orders_root(root, sizeof root);
        if (!root[0]) {
            char dir[4096];
            lib_dir(dir, sizeof dir);
            if (snprintf(root, sizeof root, "%s/%s", dir, DEFAULT_ORDERS) >= (int) sizeof root) return 1;
        }
    }
    if (mkdirs(root) != 0) return 2;
    if (access(root, R_OK | W_OK | X_OK) != 0) return 4;
    if (chmod(root, 0777) != 0) return 3;

    char path[4096];
    state_file(path, sizeof path, PATH_FILE);
    FILE *f = fopen(path, "w");
    if (!f) return 1;
    fprintf(f, "%s\n", root);
    fclose(f);
    return 0;
}

JNIEXPORT void JNICALL Java_de_obnefen_combox_connector_orderclient_OrderClientLibrary_addOrderForBrand(
        JNIEnv *env, jobject self, jstring poiFilePath, jstring brand, jint orderType,
        jstring customerOrderId, jstring dmsOrderNumber, jstring systemName) {
    if (!poiFilePath) { throw_code(env, "101"); return; }
    if (!brand) { throw_code(env, "102"); return; }
    char root[4096];
    orders_root(root, sizeof root);
    if (!root[0]) { throw_code(env, "1"); return; }

    const char *src = (*env)->GetStringUTFChars(env, poiFilePath, NULL);
    char *poi = read_file(src);
    (*env)->ReleaseStringUTFChars(env, poiFilePath, src);
    if (!poi) { throw_code(env, "1"); return; }

    char orderId[512];
    if (!attribute(poi, NULL, "order-id", orderId, sizeof orderId) || !orderId[0] || strchr(orderId, '/')) {
        free(poi);
        throw_code(env, "1");
        return;
    }
    const char *b = (*env)->GetStringUTFChars(env, brand, NULL);
    char dir[4096], target[4600];
    snprintf(dir, sizeof dir, "%s/%s", root, b);
    (*env)->ReleaseStringUTFChars(env, brand, b);
    snprintf(target, sizeof target, "%s/%s.xml", dir, orderId);

    FILE *out = (mkdirs(dir) == 0) ? fopen(target, "wb") : NULL;
    if (!out) { free(poi); throw_code(env, "1"); return; }
    fputs(poi, out);
    fclose(out);
    free(poi);
}

JNIEXPORT jstring JNICALL Java_de_obnefen_combox_connector_orderclient_OrderClientLibrary_getOrderStatusForBrand(
        JNIEnv *env, jobject self, jstring brand, jstring orderListXml) {
    if (!brand) { throw_code(env, "101"); return NULL; }
    if (!orderListXml) { throw_code(env, "102"); return NULL; }
    char root[4096];
    orders_root(root, sizeof root);
    if (!root[0]) { throw_code(env, "1"); return NULL; }

    const char *b = (*env)->GetStringUTFChars(env, brand, NULL);
    char dir[4096];
    snprintf(dir, sizeof dir, "%s/%s", root, b);
    (*env)->ReleaseStringUTFChars(env, brand, b);

    const char *in = (*env)->GetStringUTFChars(env, orderListXml, NULL);
    size_t cap = strlen(in) * 2 + 64, len = 0;
    char *reply = malloc(cap);
    len += sprintf(reply, "<order-list>");
    /* Each <order id="..."/> of the request gets its answer; ids without an order file are
     * returned without a processed flag. */
    for (const char *p = strstr(in, "<order"); p; p = strstr(p + 1, "<order")) {
        if (p[6] != ' ' && p[6] != '\t' && p[6] != '/') continue;
        const char *end = strchr(p, '>');
        char id[512], file[4800];
        if (!attribute(p, end, "id", id, sizeof id)) continue;
        const char *processed = NULL;
        snprintf(file, sizeof file, "%s/%s.xml", dir, id);
        if (!strchr(id, '/') && access(file, F_OK) == 0) {
            snprintf(file, sizeof file, "%s/%s.done", dir, id);
            processed = access(file, F_OK) == 0 ? "true" : "false";
        }
        if (len + strlen(id) + 48 >= cap) {
            cap = cap * 2 + strlen(id) + 48;
            reply = realloc(reply, cap);
        }
        if (processed) {
            len += sprintf(reply + len, "<order id=\"%s\" processed=\"%s\"/>", id, processed);
        } else {
            len += sprintf(reply + len, "<order id=\"%s\"/>", id);
        }
    }
    (*env)->ReleaseStringUTFChars(env, orderListXml, in);
    if (len + 16 >= cap) reply = realloc(reply, len + 16);
    sprintf(reply + len, "</order-list>");
    jstring result = (*env)->NewStringUTF(env, reply);
    free(reply);
    return result;
}
