#!/usr/bin/env bash
# Builds the connector and starts it from this folder: program data in ./data (or -Dconnector.data),
# plugin jars in ./plugins, the first-start settings in ./setup. Enter or end of input stops it.
set -e
cd "$(dirname "$0")"
[ -n "$SKIP_BUILD" ] || mvn -q -B package -DskipTests
mkdir -p bin
cp target/connector.jar bin/Connector.jar
stubs/orderclient/build.sh bin   # stand-in for the order client's native libraries, loaded from the jar's folder
stubs/update/build.sh bin        # stand-in for the update plugin's native libraries, loaded from the jar's folder
exec java $JAVA_OPTS -cp "bin/Connector.jar:target/lib/*" de.obnefen.combox.connector.Main
