#!/usr/bin/env bash
# Starts the replacement server, then the app under Robolectric: prints each screen's texts, PNGs go to target/screens.
# Arguments go to the server, e.g. `bash start.sh --set Version=2.5` for a newer server version.
set -eu
cd "$(dirname "$0")"
mvn -B -q -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:$(cat target/classpath.txt)" backend.BackendServer --port 8086 "$@" &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -B -q -ntp surefire:test -Dtest=StartApp -Dbackend.url=http://127.0.0.1:8086/startrek/ -DtrimStackTrace=false
