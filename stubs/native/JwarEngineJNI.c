/*
 * Stand-in for the vendor's libJwarEngineJNI.so (JwarEngine, the reader of JWAR click-read
 * book containers). This is not the real format or algorithm: the real containers are
 * encrypted with the access password, while this stand-in reads a plain, unencrypted
 * container and decodes nothing; the password is accepted and not used.
 *
 * Container (every integer a little-endian uint32):
 *   magic    "JWAR" (4 bytes)
 *   version  1
 *   count    C, the number of classifies
 *   C times a classify:
 *     tag    4 ASCII bytes, e.g. "kwld", "jjie", "word", "mp3 "
 *     attr   attribute of the classify
 *     count  N, the number of items
 *     N times an item:
 *       length L
 *       L bytes of item content
 * Bytes after the last classify are ignored. When two classifies share a tag the first wins.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JWAR_MAGIC "JWAR"
#define JWAR_VERSION 1
#define TAG_SIZE 4

struct jwar_item {
    const unsigned char *content;
    uint32_t length;
};

struct jwar_classify {
    char tag[TAG_SIZE];
    uint32_t attr;
    uint32_t count;
    struct jwar_item *items;
};

struct jwar {
    unsigned char *data;            /* the whole file; items point into it */
    size_t size;
    uint32_t count;
    struct jwar_classify *classifies;
};

static uint32_t read_u32le(const unsigned char *p)
{
    return (uint32_t)p[0] | (uint32_t)p[1] << 8 | (uint32_t)p[2] << 16 | (uint32_t)p[3] << 24;
}

static void jwar_free(struct jwar *jwar)
{
    uint32_t i;

    if (jwar == NULL)
        return;
    for (i = 0; i < jwar->count; i++)
        free(jwar->classifies[i].items);
    free(jwar->classifies);
    free(jwar->data);
    free(jwar);
}

/* Reads the whole file into jwar->data; returns 0 on failure. */
static int read_file(struct jwar *jwar, const char *path)
{
    FILE *file = fopen(path, "rb");
    long size;
    int ok = 0;

    if (file == NULL)
        return 0;
    if (fseek(file, 0, SEEK_END) == 0 && (size = ftell(file)) >= 0 && fseek(file, 0, SEEK_SET) == 0) {
        jwar->size = (size_t)size;
        jwar->data = malloc(jwar->size + 1);        /* + 1: never malloc(0) */
        ok = jwar->data != NULL && fread(jwar->data, 1, jwar->size, file) == jwar->size;
    }
    fclose(file);
    return ok;
}

/* Checks the header and that every count and length fits in the file, and indexes the
 * items; returns 0 on failure. The allocation sizes are bounded by the file size, since
 * every classify takes at least 12 bytes and every item at least 4. */
static int index_file(struct jwar *jwar)
{
    const unsigned char *data = jwar->data;
    size_t pos = 12;
    uint32_t c, k, count;

    if (jwar->size < pos || memcmp(data, JWAR_MAGIC, 4) != 0
            || read_u32le(data + 4) != JWAR_VERSION)
        return 0;
    count = read_u32le(data + 8);
    if (count > (jwar->size - pos) / 12)
        return 0;
    jwar->classifies = calloc((size_t)count + 1, sizeof *jwar->classifies);
    if (jwar->classifies == NULL)
        return 0;
    jwar->count = count;

    for (c = 0; c < count; c++) {
        struct jwar_classify *classify = &jwar->classifies[c];

        if (jwar->size - pos < 12)
            return 0;
        memcpy(classify->tag, data + pos, TAG_SIZE);
        classify->attr = read_u32le(data + pos + 4);
        classify->count = read_u32le(data + pos + 8);
        pos += 12;
        if (classify->count > (jwar->size - pos) / 4)
            return 0;
        classify->items = calloc((size_t)classify->count + 1, sizeof *classify->items);
        if (classify->items == NULL)
            return 0;
        for (k = 0; k < classify->count; k++) {
            uint32_t length;

            if (jwar->size - pos < 4)
                return 0;
            length = read_u32le(data + pos);
            pos += 4;
            if (length > jwar->size - pos)
                return 0;
            classify->items[k].content = data + pos;
            classify->items[k].length = length;
            pos += length;
        }
    }
    return 1;
}

/* The classify whose tag is exactly the 4 bytes of tag, or NULL. */
static const struct jwar_classify *find_classify(JNIEnv *env, jlong handle, jstring tag)
{
    const struct jwar *jwar = (const struct jwar *)(intptr_t)handle;
    const struct jwar_classify *found = NULL;
    const char *chars;
    uint32_t i;

    if (jwar == NULL || tag == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, tag, NULL);
    if (chars == NULL)
        return NULL;
    if (strlen(chars) == TAG_SIZE)
        for (i = 0; i < jwar->count && found == NULL; i++)
            if (memcmp(jwar->classifies[i].tag, chars, TAG_SIZE) == 0)
                found = &jwar->classifies[i];
    (*env)->ReleaseStringUTFChars(env, tag, chars);
    return found;
}

JNIEXPORT jlong JNICALL
Java_com_garsavel_engine_JwarEngine_nativeOpen(
        JNIEnv *env, jobject self, jstring book_path, jstring password)
{
    struct jwar *jwar;
    const char *path;
    int ok;

    (void)self;
    (void)password;
    if (book_path == NULL)
        return 0;
    jwar = calloc(1, sizeof *jwar);
    if (jwar == NULL)
        return 0;
    path = (*env)->GetStringUTFChars(env, book_path, NULL);
    ok = path != NULL && read_file(jwar, path) && index_file(jwar);
    if (path != NULL)
        (*env)->ReleaseStringUTFChars(env, book_path, path);
    if (!ok) {
        jwar_free(jwar);
        return 0;
    }
    return (jlong)(intptr_t)jwar;
}

JNIEXPORT void JNICALL
Java_com_garsavel_engine_JwarEngine_nativeClose(JNIEnv *env, jobject self, jlong handle)
{
    (void)env;
    (void)self;
    jwar_free((struct jwar *)(intptr_t)handle);
}

JNIEXPORT jint JNICALL
Java_com_garsavel_engine_JwarEngine_nativeItemAttr(
        JNIEnv *env, jobject self, jlong handle, jstring top_classify)
{
    const struct jwar_classify *classify = find_classify(env, handle, top_classify);

    (void)self;
    return classify == NULL ? 0 : (jint)classify->attr;
}

JNIEXPORT jint JNICALL
Java_com_garsavel_engine_JwarEngine_nativeItemTotal(
        JNIEnv *env, jobject self, jlong handle, jstring top_classify)
{
    const struct jwar_classify *classify = find_classify(env, handle, top_classify);

    (void)self;
    return classify == NULL ? 0 : (jint)classify->count;
}

JNIEXPORT jbyteArray JNICALL
Java_com_garsavel_engine_JwarEngine_nativeItemContent(
        JNIEnv *env, jobject self, jlong handle, jstring top_classify, jint item_index)
{
    const struct jwar_classify *classify = find_classify(env, handle, top_classify);
    const struct jwar_item *item;
    jbyteArray content;

    (void)self;
    if (classify == NULL || item_index < 0 || (uint32_t)item_index >= classify->count)
        return NULL;
    item = &classify->items[item_index];
    content = (*env)->NewByteArray(env, (jsize)item->length);
    if (content != NULL)
        (*env)->SetByteArrayRegion(env, content, 0, (jsize)item->length,
                                   (const jbyte *)item->content);
    return content;
}
