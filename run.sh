#!/usr/bin/env sh
# Builds the stand-ins and the mod when needed, then starts the console: a stand-in server with the base mod and
# Spirit Addon loaded (world in run/world, configs in run/config), reading lines from standard input.
set -e
cd "$(dirname "$0")"
. .ci/java-home
JAR=mod/target/spiritaddon-1.0.0.jar
if [ ! -f "$JAR" ] || [ -n "$(find pom.xml mod/pom.xml stubs/pom.xml src/main stubs/src -newer "$JAR" -type f | head -n 1)" ]; then
  mvn -q -B install -DskipTests >&2
fi
exec java -javaagent:stubs/target/stubs-1.0.0.jar -cp "$JAR:stubs/target/stubs-1.0.0.jar:$(cat mod/target/classpath.txt)" \
  net.minecraft.server.Console "${1:-run}"
