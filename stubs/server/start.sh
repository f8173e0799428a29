#!/bin/sh
# Starts the stand-in server (StandInServer.java) for the app's remote hosts on 127.0.0.1:443, unless
# something already listens there. Makes its self-signed certificate store first if it is missing; the
# same file is the trust store the app's JVM is given (-Djavax.net.ssl.trustStore, password below).
# Usage: sh stubs/server/start.sh <repo-dir>
REPO=$(cd "${1:-.}" && pwd) || exit 1
DIR="$REPO/stubs/server"
KEYSTORE="$DIR/keystore.p12"
STOREPASS=standin
OUT="$REPO/target/stand-in"

listening() {
    # bash's /dev/tcp: needs no curl or ss on the machine
    timeout 3 bash -c '</dev/tcp/127.0.0.1/443' 2>/dev/null
}

if [ ! -f "$KEYSTORE" ]; then
    TMP="$KEYSTORE.$$.tmp"
    keytool -genkeypair -noprompt -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=www.metoffice.gov.uk" \
        -ext "SAN=dns:www.metoffice.gov.uk,dns:weather-app.example,dns:weather-app-backup.example,dns:zaldalix.com,dns:zaldalix.deno.dev" \
        -storetype PKCS12 -keystore "$TMP" -storepass "$STOREPASS" -keypass "$STOREPASS" >/dev/null 2>&1 \
        || { rm -f "$TMP"; echo "start.sh: keytool failed" >&2; exit 1; }
    # ln does not replace a store another run made meanwhile, so server and trust store always match.
    ln "$TMP" "$KEYSTORE" 2>/dev/null
    rm -f "$TMP"
fi

listening && exit 0

mkdir -p "$OUT"
nohup java "$DIR/StandInServer.java" "$KEYSTORE" "$STOREPASS" "$REPO/src/main/assets/forecastLocationsCompressed.csv" \
    "$OUT/warnings.json" >>"$OUT/server.log" 2>&1 </dev/null &

i=0
while [ $i -lt 60 ]; do
    listening && exit 0
    sleep 1
    i=$((i + 1))
done
echo "start.sh: stand-in server did not start, see $OUT/server.log" >&2
exit 1
