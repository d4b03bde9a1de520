#!/usr/bin/env bash
# Starts the payment server's stand-in (stubs/) and the MIDlet in MicroEmulator's window.
# Without a display it runs under Xvfb (Debian's xvfb package, installed here when missing) on :99.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" PaymentServer 18170 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
if [ -z "$DISPLAY" ]; then
    command -v Xvfb >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb; }
    Xvfb :99 -screen 0 1024x768x24 &
    trap 'kill $SERVER $! 2>/dev/null' EXIT
    export DISPLAY=:99
    sleep 1
fi
java -cp "$CP" org.microemu.app.Main ru.cylavik.j2me.Application
