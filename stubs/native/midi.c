/*
 * Stand-in for the synth engine behind com.quavatia.midi.MidiDriver (a device, not rebuilt):
 * init and shutdown succeed, and write appends each MIDI message as one line of hex bytes to the
 * file named by MIDI_OUT, or to standard output when that is unset.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jboolean JNICALL Java_com_quavatia_midi_MidiDriver_init(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_quavatia_midi_MidiDriver_shutdown(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_quavatia_midi_MidiDriver_write(JNIEnv *env, jobject self, jbyteArray data) {
    if (data == NULL) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL) return JNI_FALSE;
    const char *path = getenv("MIDI_OUT");
    FILE *out = (path && *path) ? fopen(path, "a") : stdout;
    if (out == NULL) {
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
        return JNI_FALSE;
    }
    for (jsize i = 0; i < n; i++) fprintf(out, i ? " %02x" : "%02x", (unsigned char) bytes[i]);
    fputc('\n', out);
    if (out == stdout) fflush(out); else fclose(out);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return JNI_TRUE;
}
