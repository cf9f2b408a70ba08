#!/bin/sh
# Starts the service stand-in (stubs/) and the MIDlet in MicroEmulator's window on a 240x320
# full-screen canvas; under Xvfb (display :99) when there is no display.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" stubs.server.ServiceStub &
STUB=$!
trap 'kill $STUB' EXIT
if [ -z "$DISPLAY" ]; then
  command -v Xvfb >/dev/null 2>&1 || { apt-get update && apt-get install -y xvfb; }
  Xvfb :99 -screen 0 1024x768x24 -nolisten tcp &
  export DISPLAY=:99
  sleep 1
fi
mkdir -p target/home
java -Duser.home=target/home -Dmicroedition.pim.version=1.0 -cp "$CP" org.microemu.app.Main \
  --appclassloader system --resizableDevice 240 320 com.app.Main --propertiesjad app.jad
