#!/usr/bin/env bash
# Starts the server stand-in (stubs/server.py) and the app at MainActivity under Robolectric, and
# takes typed commands (see README). Extra arguments go to the JVM, e.g. -Dlspo.server=http://127.0.0.1:8080
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
    com.lorverex.lspo.AppConsole
