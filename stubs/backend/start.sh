#!/usr/bin/env bash
# Starts the stand-in for the app's backend (the real one can't be had): server.js on 127.0.0.1:443
# for the five host names the app calls, in the background, and waits until it answers.
# Usage: bash stubs/backend/start.sh OUTDIR [WATCH_PID]
#   OUTDIR gets cert.pem/key.pem, truststore.p12 (PKCS12, password changeit), hosts (for
#   -Djdk.net.hosts.file), server.log, server.pid and uploads/.
#   WATCH_PID (default: the caller, e.g. Maven's JVM) - the server exits when it is gone; 0 = never.
set -euo pipefail
[ $# -ge 1 ] || { echo "usage: $0 OUTDIR [WATCH_PID]" >&2; exit 2; }
HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
OUT=$(cd "$1" && pwd)
WATCH=${2:-$PPID}
quiet() { "$@" > "$OUT/setup.log" 2>&1 || { cat "$OUT/setup.log" >&2; exit 1; }; }
NAMES="api.example backend.example server.example chat-backend.example dating-api.example"

if [ ! -f "$OUT/cert.pem" ] || [ ! -f "$OUT/key.pem" ] || [ ! -f "$OUT/truststore.p12" ]; then
  rm -f "$OUT/truststore.p12"
  SAN=$(printf 'DNS:%s,' $NAMES)
  quiet openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api.example" \
    -addext "subjectAltName=${SAN%,}" -keyout "$OUT/key.pem" -out "$OUT/cert.pem"
  quiet keytool -importcert -noprompt -alias backend-stand-in -file "$OUT/cert.pem" \
    -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit
fi
printf '127.0.0.1 %s localhost %s\n' "$NAMES" "$(hostname 2>/dev/null || uname -n)" > "$OUT/hosts"

if [ ! -d "$HERE/node_modules" ]; then
  quiet npm ci --prefix "$HERE" --no-audit --no-fund --loglevel=error
fi

if [ -f "$OUT/server.pid" ]; then
  OLD=$(cat "$OUT/server.pid")
  if [ -n "$OLD" ] && grep -q server.js "/proc/$OLD/cmdline" 2>/dev/null; then
    kill "$OLD" 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$OLD" 2>/dev/null || break; sleep 0.1; done
  fi
  rm -f "$OUT/server.pid"
fi

node "$HERE/server.js" "$OUT" "$WATCH" </dev/null >"$OUT/server.log" 2>&1 &
PID=$!
echo "$PID" > "$OUT/server.pid"

for _ in $(seq 60); do
  kill -0 "$PID" 2>/dev/null || break
  if grep -q 'backend stand-in on' "$OUT/server.log" &&
     [ "$(curl -sk -o /dev/null -w '%{http_code}' --resolve api.example:443:127.0.0.1 https://api.example/api/user/me)" = 401 ]; then
    echo "backend stand-in running (pid $PID), log $OUT/server.log"
    exit 0
  fi
  sleep 0.5
done
echo "backend stand-in did not start; $OUT/server.log:" >&2
cat "$OUT/server.log" >&2
kill "$PID" 2>/dev/null || true
exit 1
