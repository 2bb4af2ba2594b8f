/*
 * Stand-in for libfsudid.so, the native part of com.obrilor.player.core.FSUdid (not the maker's
 * algorithm). An id is the fields joined with '-', each text led by its length, plus a checksum:
 *   <deviceType>-<firstBootTime>-<channelId>-<len>-<deviceIdOrAndroidId>-<len>-<macAddress>-<8 hex digits>
 * Numbers are written unsigned.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static unsigned int checksum(const char *s, size_t n) {
	unsigned int h = 5381;
	size_t i;
	for (i = 0; i < n; i++)
		h = h * 33 + (unsigned char) s[i];
	return h;
}

/* Reads a decimal number followed by '-'; returns the position after the '-', or NULL. */
static const char *number(const char *p, unsigned long *out) {
	char *e;
	if (*p < '0' || *p > '9')
		return NULL;
	*out = strtoul(p, &e, 10);
	return *e == '-' ? e + 1 : NULL;
}

/* Reads <len>-<text>- ending before end; returns the position after the last '-', or NULL. */
static const char *text(const char *p, const char *end, const char **s, size_t *n) {
	unsigned long len;
	p = number(p, &len);
	if (p == NULL || p > end || len >= (unsigned long) (end - p) || p[len] != '-')
		return NULL;
	*s = p;
	*n = len;
	return p + len + 1;
}

/* Splits id into its fields; returns 0 if it is well formed and its checksum matches. */
static int parse(const char *id, unsigned long num[3], const char **dev, size_t *devLen,
		const char **mac, size_t *macLen) {
	size_t total = strlen(id);
	const char *p = id, *sum;
	char hex[9];
	int i;
	if (total < 9 || id[total - 9] != '-')
		return -1;
	sum = id + total - 8;
	snprintf(hex, sizeof hex, "%08x", checksum(id, total - 9));
	if (strcmp(hex, sum) != 0)
		return -1;
	for (i = 0; i < 3 && p != NULL; i++)
		p = number(p, &num[i]);
	if (p != NULL)
		p = text(p, sum, dev, devLen);
	if (p != NULL)
		p = text(p, sum, mac, macLen);
	return p == sum ? 0 : -1;
}

static jstring new_string(JNIEnv *env, const char *s, size_t n) {
	char *buf = malloc(n + 1);
	jstring js;
	memcpy(buf, s, n);
	buf[n] = 0;
	js = (*env)->NewStringUTF(env, buf);
	free(buf);
	return js;
}

JNIEXPORT jstring JNICALL Java_com_obrilor_player_core_FSUdid_encodeFSUdid(JNIEnv *env, jobject thiz,
		jshort deviceType, jint firstBootTime, jint channelId, jstring deviceIdOrAndroidId, jstring macAddress) {
	const char *dev = deviceIdOrAndroidId ? (*env)->GetStringUTFChars(env, deviceIdOrAndroidId, NULL) : "";
	const char *mac = macAddress ? (*env)->GetStringUTFChars(env, macAddress, NULL) : "";
	size_t n = strlen(dev) + strlen(mac) + 64;
	char *buf = malloc(n);
	int len;
	jstring id;
	len = snprintf(buf, n, "%u-%u-%u-%u-%s-%u-%s", (unsigned short) deviceType, (unsigned int) firstBootTime,
			(unsigned int) channelId, (unsigned int) strlen(dev), dev, (unsigned int) strlen(mac), mac);
	snprintf(buf + len, n - len, "-%08x", checksum(buf, len));
	id = (*env)->NewStringUTF(env, buf);
	free(buf);
	if (deviceIdOrAndroidId)
		(*env)->ReleaseStringUTFChars(env, deviceIdOrAndroidId, dev);
	if (macAddress)
		(*env)->ReleaseStringUTFChars(env, macAddress, mac);
	return id;
}

JNIEXPORT jint JNICALL Java_com_obrilor_player_core_FSUdid_checkFSUdid(JNIEnv *env, jobject thiz, jstring udid) {
	const char *id, *dev, *mac;
	size_t devLen, macLen;
	unsigned long num[3];
	int res;
	if (udid == NULL)
		return -1;
	id = (*env)->GetStringUTFChars(env, udid, NULL);
	res = parse(id, num, &dev, &devLen, &mac, &macLen);
	(*env)->ReleaseStringUTFChars(env, udid, id);
	return res;
}

/* Checks the id and hands its fields to the setDecode* methods. */
JNIEXPORT jint JNICALL Java_com_obrilor_player_core_FSUdid_decodeFSUdid(JNIEnv *env, jobject thiz, jstring udid) {
	const char *id, *dev, *mac;
	size_t devLen, macLen;
	unsigned long num[3];
	jclass cls;
	if (udid == NULL)
		return -1;
	id = (*env)->GetStringUTFChars(env, udid, NULL);
	if (parse(id, num, &dev, &devLen, &mac, &macLen) != 0) {
		(*env)->ReleaseStringUTFChars(env, udid, id);
		return -1;
	}
	cls = (*env)->GetObjectClass(env, thiz);
	(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "setDecodeDeviceType", "(S)V"), (jshort) num[0]);
	(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "setDecodeFirstBootTime", "(I)V"), (jint) num[1]);
	(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "setDecodeChannelId", "(I)V"), (jint) num[2]);
	(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "setDecodeDeviceIdOrAndroidId", "(Ljava/lang/String;)V"),
			new_string(env, dev, devLen));
	(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "setDecodeMacAddress", "(Ljava/lang/String;)V"),
			new_string(env, mac, macLen));
	(*env)->ReleaseStringUTFChars(env, udid, id);
	return 0;
}
