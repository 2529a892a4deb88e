#!/usr/bin/env bash
# The start: brings up the stand-in server (stubs/java/stubserver) and launches the home screen (ActivityMain)
# under Robolectric as a fresh install, prints its log and writes target/screenshots/home.png.
# Extra arguments go to Maven (e.g. -o once the dependencies are downloaded).
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -q "$@" test -Dtest=StartHome -Dsurefire.failIfNoSpecifiedTests=false
