#!/usr/bin/env bash
# The README's start command: builds the app, then starts its launcher under Robolectric with the
# backend replacement running, prints the screen and reads commands from standard input
# (see src/test/java/com/sydalor/eurorepar/StartApp.java).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile </dev/null
exec mvn -q exec:exec@start
