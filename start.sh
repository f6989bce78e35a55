#!/usr/bin/env bash
# Builds the MIDlet jar, starts the stand-in game server (stubs/server) and then MJ13 in
# MicroEmulator's phone window; the emulator reaches the server as its HTTP proxy. The server keeps its
# users and scores in target/platform.dat between runs.
set -e
cd "$(dirname "$0")"
port=${PORT:-8765}
mvn -q package dependency:build-classpath -DskipTests -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.classpath
java stubs/server/platform/PlatformServer.java "$port" target/platform.dat &
trap 'kill $!' EXIT
sleep 3
java -Dfile.encoding=ISO-8859-1 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
  -cp "$(cat target/emulator.classpath)" org.microemu.app.Main --appclasspath target/mj13.jar mahjong.MJ13MIDlet
