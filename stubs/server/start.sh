#!/usr/bin/env bash
# Starts the stand-in for the app's backend (BackendServer.java) on this machine.
#   stubs/server/start.sh [DIR]          make key/certificate, trust store and hosts file in DIR
#                                        (default target/stub-server), start the server, wait for it
#   stubs/server/start.sh --stop [DIR]   stop the server started from DIR
# Files in DIR (never committed): server.p12 (key + self-signed certificate), server.crt,
# truststore.p12 (password below), hosts, jvm.args (the flags for the app's JVM), server.pid,
# server.log (requests, "SMS to <phone>: <otp>", "UNKNOWN ENDPOINT ..."), uploads/.
# Env: PORT (443), GSON_JAR (gson 2.8.9 from ~/.m2), JAVA (java).
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
STOP=0
if [ "${1:-}" = "--stop" ]; then STOP=1; shift; fi
DIR="${1:-$ROOT/target/stub-server}"
mkdir -p "$DIR"
DIR="$(cd "$DIR" && pwd)"

PORT="${PORT:-443}"
JAVA="${JAVA:-java}"
GSON_JAR="${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar}"
KEY_PASS="stub-server-key"
TRUST_PASS="stub-trust"
HOSTS="api.workshop.example mly.api.workshop.example api.service.example backend.example mly.backend.example files.example api.example"

stop_server() {
    if [ -f "$DIR/server.pid" ]; then
        local pid
        pid="$(cat "$DIR/server.pid")"
        if kill -0 "$pid" 2>/dev/null; then
            kill "$pid" && echo "stopped backend stand-in (pid $pid)"
            for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        fi
        rm -f "$DIR/server.pid"
    fi
}

stop_server
[ "$STOP" = 1 ] && exit 0

[ -f "$GSON_JAR" ] || { echo "gson jar not found: $GSON_JAR (set GSON_JAR)" >&2; exit 1; }

# Key and self-signed certificate naming every host; made once per folder.
if [ ! -f "$DIR/server.p12" ] || [ ! -f "$DIR/truststore.p12" ]; then
    rm -f "$DIR/server.p12" "$DIR/server.crt" "$DIR/truststore.p12"
    SAN="$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1"
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=api.workshop.example, O=Backend stand-in" -ext "SAN=$SAN" -ext "EKU=serverAuth" \
        -keystore "$DIR/server.p12" -storetype PKCS12 -storepass "$KEY_PASS" -keypass "$KEY_PASS" >/dev/null 2>&1
    keytool -exportcert -rfc -alias backend -keystore "$DIR/server.p12" -storepass "$KEY_PASS" -file "$DIR/server.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias backend -file "$DIR/server.crt" \
        -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass "$TRUST_PASS" >/dev/null 2>&1
fi

# Hosts file for -Djdk.net.hosts.file (that file replaces name resolution, so localhost is listed too).
echo "127.0.0.1 $HOSTS localhost" > "$DIR/hosts"
echo "-Djdk.net.hosts.file=$DIR/hosts -Djavax.net.ssl.trustStore=$DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=$TRUST_PASS -Djavax.net.ssl.trustStoreType=PKCS12" > "$DIR/jvm.args"

mkdir -p "$DIR/uploads"
nohup "$JAVA" -cp "$GSON_JAR" "$HERE/BackendServer.java" "$PORT" "$DIR/server.p12" "$KEY_PASS" "$HERE/seed.json" "$DIR/uploads" \
    > "$DIR/server.log" 2>&1 < /dev/null &
echo $! > "$DIR/server.pid"

# Wait until it answers over HTTPS with the certificate made above.
for _ in $(seq 1 120); do
    if ! kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null; then
        echo "backend stand-in exited; see $DIR/server.log" >&2; tail -n 20 "$DIR/server.log" >&2; exit 1
    fi
    if command -v curl >/dev/null 2>&1; then
        code="$(curl -s -o /dev/null -w '%{http_code}' --resolve "api.workshop.example:$PORT:127.0.0.1" \
            --cacert "$DIR/server.crt" "https://api.workshop.example:$PORT/get_all_cities" || true)"
        [ "$code" = "200" ] && break
    elif grep -q "listening on" "$DIR/server.log" 2>/dev/null; then
        break
    fi
    sleep 0.5
done
grep -q "listening on" "$DIR/server.log" || { echo "backend stand-in did not answer; see $DIR/server.log" >&2; exit 1; }

echo "backend stand-in running: pid $(cat "$DIR/server.pid") (in $DIR/server.pid), port $PORT"
echo "log: $DIR/server.log"
echo "app JVM flags (also in $DIR/jvm.args): $(cat "$DIR/jvm.args")"
