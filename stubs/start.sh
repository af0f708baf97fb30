#!/usr/bin/env bash
# Starts the API stand-in (stubs/server/ApiServer.java) on 127.0.0.1:8081, then runs MainActivity
# under Robolectric through src/test/java/com/app/pineapple/AppLauncher.java, which prints the
# screen's texts and writes target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/server/ApiServer.java 8081 stubs/server/seed.json &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 3
mvn -q -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
