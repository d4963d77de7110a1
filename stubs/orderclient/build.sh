#!/usr/bin/env bash
# Builds the stand-in for the order client's native libraries (see orderclient.c) with gcc into the
# folder given as the first argument (default: bin, the folder the connector's jar is started from).
# The seven helper libraries are built as empty libraries; the client configuration is copied
# beside them unless a newer one is already there.
set -e
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-bin}"
mkdir -p "$out"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
for n in mfc42.dll MSVCRT.DLL LexDdm.dll Provide.dll GetEtPath.dll pl24Orders.dll GetInfo.dll; do
  gcc -shared -fPIC -o "$out/$n" "$here/empty.c"
done
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/OrderClientLibrary-1.2.dll" "$here/orderclient.c" -ldl
cp -u "$here/orderclient-config.xml" "$out/orderclient-config.xml"
