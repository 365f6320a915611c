#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) with the stand-in server, and prints the screen's texts.
# On x86 Robolectric's native graphics runs, so a PNG of the screen is written too.
cd "$(dirname "$0")"
ARGS=()
if [ "$(uname -m)" = x86_64 ]; then
    ARGS=(-Dstart.argLine="-Drobolectric.graphicsMode=NATIVE -Dscreenshot=$PWD/target/screen.png")
fi
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "${ARGS[@]}"
