/*
 * Stand-in for the native secure update library (part 017_update), the core of the two libraries
 * the update plugin loads (cbupdate.dll). A test replacement, not the real library: it does not
 * contact the ticket service; a ticket is formed from the inputs as
 * <organization>/<user>/<8 hex digits of a FNV-1a checksum over service URL, user, password and
 * organization>, and "decoding" writes the source file's content unchanged to the target file
 * (the files the update server stand-in serves are not encoded). Built by build.sh.
 */
#include <stdio.h>
#include <string.h>

static unsigned int fnv1a(unsigned int h, const char *s)
{
	for (; s && *s; s++) {
		h ^= (unsigned char) *s;
		h *= 16777619u;
	}
	return h ^ 0xffu; /* separates the fields */
}

/* Writes the ticket into out (size n); returns 0, or -1 when an input is missing. */
int cbu_ticket(const char *service, const char *user, const char *password, const char *organization, char *out, size_t n)
{
	unsigned int h = 2166136261u;
	if (!service || !user || !password || !organization || !*user || !*organization)
		return -1;
	h = fnv1a(h, service);
	h = fnv1a(h, user);
	h = fnv1a(h, password);
	h = fnv1a(h, organization);
	snprintf(out, n, "%s/%s/%08x", organization, user, h);
	return 0;
}

/* Copies source to target; returns 0, or -1 with a message in err (size n). */
int cbu_decode(const char *source, const char *target, const char *key, char *err, size_t n)
{
	char buf[8192];
	size_t got;
	FILE *in, *out;
	if (!key || !*key) {
		snprintf(err, n, "no key for '%s'", source);
		return -1;
	}
	in = fopen(source, "rb");
	if (!in) {
		snprintf(err, n, "cannot read '%s'", source);
		return -1;
	}
	out = fopen(target, "wb");
	if (!out) {
		fclose(in);
		snprintf(err, n, "cannot write '%s'", target);
		return -1;
	}
	while ((got = fread(buf, 1, sizeof buf, in)) > 0) {
		if (fwrite(buf, 1, got, out) != got) {
			fclose(in);
			fclose(out);
			snprintf(err, n, "cannot write '%s'", target);
			return -1;
		}
	}
	fclose(in);
	if (fclose(out) != 0) {
		snprintf(err, n, "cannot write '%s'", target);
		return -1;
	}
	return 0;
}
