#!/usr/bin/env bash
# Builds the game and starts it under Robolectric (see robohost/Launcher.java).
# Usage: stubs/host/launch.sh [WIDTHxHEIGHT] [INPUT-FILE]   (no file: commands from standard input)
set -e
cd "$(dirname "$0")/../.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stdout \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
  robohost.Launcher "${1:-480x800}" "${2:--}"
