/*
 * Stand-in for the native libsecurity library that pt.iknow.utils.security.LibraryLoader loads.
 * The real library can't be had; this one implements only the native methods that the Java code
 * calls. Network lists are read from this machine for real. The licence check always refuses: no
 * file, key, setting or date makes a licence pass.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <netpacket/packet.h>

#define STUB_VERSION "1.0-stub"

#define LIC_MISSING_FILE 1
#define LIC_INVALID_FILE 2

static int logging = 0;
static char *license_file = NULL;

#define TRACE(name) do { if (logging) fprintf(stderr, "[libsecurity] %s\n", name); } while (0)

/* LibraryLoader */

JNIEXPORT jboolean JNICALL Java_pt_iknow_utils_security_LibraryLoader_isLoaded0(JNIEnv *env, jclass cls)
{
	TRACE("isLoaded0");
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_pt_iknow_utils_security_LibraryLoader_getDLLVersion0(JNIEnv *env, jclass cls)
{
	TRACE("getDLLVersion0");
	return (*env)->NewStringUTF(env, STUB_VERSION);
}

JNIEXPORT void JNICALL Java_pt_iknow_utils_security_LibraryLoader_setLogging0(JNIEnv *env, jclass cls, jboolean debug)
{
	logging = debug;
	TRACE("setLogging0");
}

/* NetUtils: hardware (AF_PACKET) or IPv4 (AF_INET) addresses of the non-loopback interfaces */

static int listed(const struct ifaddrs *ifa, int family)
{
	return ifa->ifa_addr && ifa->ifa_addr->sa_family == family && !(ifa->ifa_flags & IFF_LOOPBACK);
}

static jobjectArray addresses(JNIEnv *env, int family)
{
	struct ifaddrs *list, *ifa;
	char text[64];
	jobjectArray result;
	int count = 0, i;

	if (getifaddrs(&list) != 0)
		list = NULL;
	for (ifa = list; ifa; ifa = ifa->ifa_next)
		if (listed(ifa, family))
			count++;

	result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (ifa = list, count = 0; ifa; ifa = ifa->ifa_next) {
		if (!listed(ifa, family))
			continue;
		if (family == AF_INET) {
			inet_ntop(AF_INET, &((struct sockaddr_in *) ifa->ifa_addr)->sin_addr, text, sizeof text);
		} else {
			struct sockaddr_ll *ll = (struct sockaddr_ll *) ifa->ifa_addr;
			text[0] = '\0';
			for (i = 0; i < ll->sll_halen && i < 8; i++)
				sprintf(text + strlen(text), i ? ":%02X" : "%02X", ll->sll_addr[i]);
		}
		(*env)->SetObjectArrayElement(env, result, count++, (*env)->NewStringUTF(env, text));
	}
	if (list)
		freeifaddrs(list);
	return result;
}

JNIEXPORT jobjectArray JNICALL Java_pt_iknow_utils_net_NetUtils_getMACAddresses0(JNIEnv *env, jclass cls)
{
	TRACE("getMACAddresses0");
	return addresses(env, AF_PACKET);
}

JNIEXPORT jobjectArray JNICALL Java_pt_iknow_utils_net_NetUtils_getIPAddresses0(JNIEnv *env, jclass cls)
{
	TRACE("getIPAddresses0");
	return addresses(env, AF_INET);
}

/* PKCrypt: each UTF-16 unit is XORed with a key and written as 4 hex digits, then a checksum of
 * the plain units, so that text which is no such encryption is told apart and decrypts to null. */

static const jchar KEY[] = { 0x5A3C, 0x1F77, 0x6B29, 0x33D1 };
#define KEYLEN (sizeof KEY / sizeof KEY[0])

JNIEXPORT jstring JNICALL Java_pt_iknow_utils_security_PKCrypt_encrypt0(JNIEnv *env, jclass cls, jstring plain)
{
	jsize len, i;
	const jchar *in;
	char *out;
	jchar sum = 0;
	jstring result;

	TRACE("encrypt0");
	if (!plain)
		return NULL;
	len = (*env)->GetStringLength(env, plain);
	in = (*env)->GetStringChars(env, plain, NULL);
	out = malloc(4 * (len + 1) + 1);
	for (i = 0; i < len; i++) {
		sprintf(out + 4 * i, "%04X", (jchar) (in[i] ^ KEY[i % KEYLEN]));
		sum += in[i];
	}
	sprintf(out + 4 * len, "%04X", (jchar) (sum ^ KEY[len % KEYLEN]));
	(*env)->ReleaseStringChars(env, plain, in);
	result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}

JNIEXPORT jstring JNICALL Java_pt_iknow_utils_security_PKCrypt_decrypt0(JNIEnv *env, jclass cls, jstring encrypted)
{
	const char *in;
	size_t len, i;
	jchar *out, sum = 0;
	unsigned int unit;
	jstring result = NULL;

	TRACE("decrypt0");
	if (!encrypted)
		return NULL;
	in = (*env)->GetStringUTFChars(env, encrypted, NULL);
	len = strlen(in);
	if (len >= 4 && len % 4 == 0 && strspn(in, "0123456789ABCDEF") == len) {
		len = len / 4 - 1;
		out = malloc(sizeof(jchar) * (len + 1));
		for (i = 0; i <= len; i++) {
			sscanf(in + 4 * i, "%4X", &unit);
			out[i] = (jchar) unit ^ KEY[i % KEYLEN];
			if (i < len)
				sum += out[i];
		}
		if (out[len] == sum)
			result = (*env)->NewString(env, out, len);
		free(out);
	}
	(*env)->ReleaseStringUTFChars(env, encrypted, in);
	return result;
}

/* SecurityWrapper: the licence check always refuses */

JNIEXPORT void JNICALL Java_pt_iknow_utils_security_SecurityWrapper_init0(JNIEnv *env, jclass cls, jobjectArray params, jint size, jstring file)
{
	const char *path;

	TRACE("init0");
	free(license_file);
	license_file = NULL;
	if (file) {
		path = (*env)->GetStringUTFChars(env, file, NULL);
		license_file = strdup(path);
		(*env)->ReleaseStringUTFChars(env, file, path);
	}
}

JNIEXPORT jint JNICALL Java_pt_iknow_utils_security_SecurityWrapper_getLicenseStatus0(JNIEnv *env, jclass cls)
{
	FILE *f;

	TRACE("getLicenseStatus0");
	if (!license_file || !(f = fopen(license_file, "rb")))
		return LIC_MISSING_FILE;
	fclose(f);
	return LIC_INVALID_FILE;
}

JNIEXPORT void JNICALL Java_pt_iknow_utils_security_SecurityWrapper_resetLicense0(JNIEnv *env, jclass cls)
{
	TRACE("resetLicense0");
	free(license_file);
	license_file = NULL;
}

/* The Java side negates these answers, so true here makes every check false there. */

JNIEXPORT jboolean JNICALL Java_pt_iknow_utils_security_SecurityWrapper_great0(JNIEnv *env, jclass cls, jstring property, jint value)
{
	TRACE("great0");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_pt_iknow_utils_security_SecurityWrapper_equali0(JNIEnv *env, jclass cls, jstring property, jint value)
{
	TRACE("equali0");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_pt_iknow_utils_security_SecurityWrapper_equals0(JNIEnv *env, jclass cls, jstring property, jstring value)
{
	TRACE("equals0");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_pt_iknow_utils_security_SecurityWrapper_less0(JNIEnv *env, jclass cls, jstring property, jint value)
{
	TRACE("less0");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_pt_iknow_utils_security_SecurityWrapper_contains0(JNIEnv *env, jclass cls, jstring property, jstring value)
{
	TRACE("contains0");
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_pt_iknow_utils_security_SecurityWrapper_getType0(JNIEnv *env, jclass cls)
{
	TRACE("getType0");
	return NULL;
}

JNIEXPORT jobject JNICALL Java_pt_iknow_utils_security_SecurityWrapper_getProperties0(JNIEnv *env, jclass cls)
{
	jclass props = (*env)->FindClass(env, "pt/iknow/utils/security/LicenseProperties");
	jclass prop = (*env)->FindClass(env, "pt/iknow/utils/security/LicenseProperty");
	jmethodID init = (*env)->GetMethodID(env, props, "<init>", "([Lpt/iknow/utils/security/LicenseProperty;)V");

	TRACE("getProperties0");
	return (*env)->NewObject(env, props, init, (*env)->NewObjectArray(env, 0, prop, NULL));
}
