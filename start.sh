#!/usr/bin/env bash
# Starts the reader on MicroEmulator: builds the jar if needed, starts the replacement server
# (stubs/), prepares the phone's folders under run/ and opens the emulator window (under Xvfb when
# there is no screen). Settings: READER_PORT (server port, default 8080), READER_LAT / READER_LON
# (the phone's position; empty: no fix). Stop with Ctrl-C or by closing the window.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${READER_PORT:-8080}
LAT=${READER_LAT-30.2672}
LON=${READER_LON--97.7431}

if [ ! -f target/reader.jar ] || [ -n "$(find src stubs pom.xml -newer target/reader.jar -print -quit)" ]; then
  mvn -q -DskipTests package
fi
mkdir -p run
if [ ! -f run/classpath ] || [ pom.xml -nt run/classpath ]; then
  mvn -q dependency:build-classpath -Dmdep.outputFile=run/classpath
fi
CP="target/reader.jar:$(cat run/classpath)"

# The phone's file system (file:///C:/... is run/home/.microemulator/filesystem/C:/...), with the
# push enabler suite and the browser suite installed as the phone ships them (placeholders).
C=run/home/.microemulator/filesystem/C:
mkdir -p "$C/private" "$C/predefjava/temp" "$C/predefjava/predefappsgames" run/push
for SUITE in "Notifications 1.1.13" "OviBrowser 1.0.0"; do
  read -r NAME VERSION <<< "$SUITE"
  N="$C/predefjava/predefcollections/$NAME"
  if [ ! -f "$N/$NAME.jad" ]; then
    mkdir -p "$N"
    printf 'MIDlet-Name: %s\nMIDlet-Vendor: Nokia\nMIDlet-Version: %s\nMIDlet-Jar-Size: 0\n' "$NAME" "$VERSION" > "$N/$NAME.jad"
    : > "$N/$NAME.jar"
  fi
done
sed "s#127.0.0.1:8080#127.0.0.1:$PORT#g" src/main/jad/reader.jad > run/reader.jad

java -cp "$CP" server.ReaderServer "$PORT" > run/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 50); do
  grep -q "ReaderServer on" run/server.log && break
  sleep 0.2
done

RUN=(java -Duser.home=run/home -Dfile.encoding=UTF-8
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT"
  -Dcom.nokia.keyboard.type=None -Dfileconn.dir.private=file:///C:/private/
  -Dmicroedition.locale=en-US -DCell-ID=1
  -Dcom.nokia.mid.networkavailability=available -Dmicroedition.location.version=1.0
  -Dstub.location.latitude="$LAT" -Dstub.location.longitude="$LON"
  -Dstubs.push.dir=run/push
  -cp "$CP" org.microemu.app.Main --appclassloader system --device device/s40-touch.xml
  --impl org.microemu.cldc.file.FileSystem
  com.nokia.mid.appl.reader.ReaderMIDlet --propertiesjad run/reader.jad)
if [ -n "${DISPLAY:-}" ]; then
  "${RUN[@]}"
else
  if ! command -v xvfb-run >/dev/null 2>&1; then
    apt-get update -q && apt-get install -y -q xvfb xauth
  fi
  xvfb-run -a "${RUN[@]}"
fi
