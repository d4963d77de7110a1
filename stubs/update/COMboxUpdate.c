/*
 * Stand-in for the JNI side of the native secure update library (part 017_update,
 * COMboxUpdate.dll): the two native methods of SecureUpdateLibrary, passed on to the core in
 * cbupdate.c. A test replacement, not the real library. Built by build.sh.
 */
#include <jni.h>
#include <stddef.h>
#include <stdio.h>

int cbu_ticket(const char *service, const char *user, const char *password, const char *organization, char *out, size_t n);
int cbu_decode(const char *source, const char *target, const char *key, char *err, size_t n);

static const char *chars(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s && c)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static void fail(JNIEnv *env, const char *message)
{
	jclass io = (*env)->FindClass(env, "java/io/IOException");
	if (io)
		(*env)->ThrowNew(env, io, message);
}

/* Called as getTicketInfo(ticket URL, user, password, organization, proxy host, proxy port,
 * proxy user, proxy password); the proxy values are not needed here. */
JNIEXPORT jstring JNICALL Java_de_obnefen_combox_connector_update_SecureUpdateLibrary_getTicketInfo(JNIEnv *env, jobject self,
		jstring service, jstring user, jstring password, jstring organization, jstring proxyHost, jstring proxyPort,
		jstring proxyUser, jstring proxyPassword)
{
	char ticket[1024];
	const char *s = chars(env, service), *u = chars(env, user), *p = chars(env, password), *o = chars(env, organization);
	int rc = cbu_ticket(s, u, p, o, ticket, sizeof ticket);
	release(env, service, s);
	release(env, user, u);
	release(env, password, p);
	release(env, organization, o);
	if (rc != 0) {
		fail(env, "ticket request failed: missing input");
		return NULL;
	}
	return (*env)->NewStringUTF(env, ticket);
}

/* Called as decodeFile(source file, target file, key). */
JNIEXPORT void JNICALL Java_de_obnefen_combox_connector_update_SecureUpdateLibrary_decodeFile(JNIEnv *env, jobject self,
		jstring source, jstring target, jstring key)
{
	char err[1024];
	const char *s = chars(env, source), *t = chars(env, target), *k = chars(env, key);
	int rc = (s && t) ? cbu_decode(s, t, k, err, sizeof err) : -1;
	if (!(s && t))
		snprintf(err, sizeof err, "missing file name");
	release(env, source, s);
	release(env, target, t);
	release(env, key, k);
	if (rc != 0)
		fail(env, err);
}
