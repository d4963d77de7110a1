#!/usr/bin/env bash
# Builds the stand-in for the update plugin's native libraries (cbupdate.c, COMboxUpdate.c) with gcc
# into the folder given as the first argument (default: bin, the folder the connector's jar is
# started from): cbupdate.dll (ticket and decoding) and COMboxUpdate.dll (the JNI methods of
# SecureUpdateLibrary, linked against cbupdate.dll in the same folder).
set -e
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-bin}"
mkdir -p "$out"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
gcc -shared -fPIC -O2 -Wl,-soname,cbupdate.dll -o "$out/cbupdate.dll" "$here/cbupdate.c"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/COMboxUpdate.dll" "$here/COMboxUpdate.c" "$out/cbupdate.dll" -Wl,-rpath,'$ORIGIN'
