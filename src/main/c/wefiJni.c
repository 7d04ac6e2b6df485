/*
 * wefiJni: the native part of com.bratenor.engine.statistics.TrafficCounter.
 * readInt reads the number that a kernel counter file holds; readInterfaceTable reads an
 * interface's received and sent bytes from the kernel's interface table (/proc/net/dev).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define NET_DEV_PATH "/proc/net/dev"

/* The number at the start of the file, or -1 when the file cannot be read or holds none. */
JNIEXPORT jint JNICALL
Java_com_bratenor_engine_statistics_TrafficCounter_readInt(JNIEnv *env, jclass cls, jstring filePath)
{
    jint result = -1;
    const char *path;
    FILE *f;
    long long value;

    if (filePath == NULL)
        return -1;
    path = (*env)->GetStringUTFChars(env, filePath, NULL);
    if (path == NULL)
        return -1;
    f = fopen(path, "r");
    if (f != NULL) {
        if (fscanf(f, "%lld", &value) == 1)
            result = (jint) value;
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    return result;
}

/*
 * {rx bytes, tx bytes} of the interface from the table's line "name: rx_bytes rx_packets ...
 * (8 receive fields) tx_bytes ...", or null when the interface is not listed.
 */
JNIEXPORT jintArray JNICALL
Java_com_bratenor_engine_statistics_TrafficCounter_readInterfaceTable(JNIEnv *env, jclass cls, jstring conName)
{
    jintArray result = NULL;
    const char *name;
    FILE *f;
    char line[512];

    if (conName == NULL)
        return NULL;
    name = (*env)->GetStringUTFChars(env, conName, NULL);
    if (name == NULL)
        return NULL;
    f = fopen(NET_DEV_PATH, "r");
    if (f != NULL) {
        while (result == NULL && fgets(line, sizeof(line), f) != NULL) {
            char *colon = strchr(line, ':');
            char *start = line;
            long long rx, tx, skip;
            if (colon == NULL)
                continue;
            *colon = '\0';
            while (*start == ' ')
                start++;
            if (strcmp(start, name) != 0)
                continue;
            if (sscanf(colon + 1, "%lld %lld %lld %lld %lld %lld %lld %lld %lld",
                       &rx, &skip, &skip, &skip, &skip, &skip, &skip, &skip, &tx) == 9) {
                jint vals[2];
                vals[0] = (jint) rx;
                vals[1] = (jint) tx;
                result = (*env)->NewIntArray(env, 2);
                if (result != NULL)
                    (*env)->SetIntArrayRegion(env, result, 0, 2, vals);
            }
        }
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, conName, name);
    return result;
}
