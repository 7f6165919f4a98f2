#!/usr/bin/env bash
# Builds the mod and the stand-in game, then starts the stand-in game with the mod.
# Commands (../shared/launcher-commands.md, listed in README.md) are read from standard input.
# Options: --gameDir DIR (default: the working directory), --tickMillis N (default 50: 20 ticks a second).
set -euo pipefail
root="$(cd "$(dirname "$0")" && pwd)"
mvn -q -B -f "$root/pom.xml" -DskipTests install >&2
exec java -Djava.awt.headless=true ${VOZDUKHAN_JAVA_OPTS:-} \
    -cp "$root/mod/target/vozdukhan.jar:$root/stubs/target/vozdukhan-stubs.jar:$(cat "$root/stubs/target/classpath.txt")" \
    standin.Launcher "$@"
