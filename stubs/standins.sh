#!/usr/bin/env bash
# Starts or stops the stand-ins for the app's servers: Debian's prosody with mod_pintel (XMPP) and
# the web stand-in (S3 bucket, passcode mail, reports). Their state and the TLS certificate with its
# trust store live in stubs/run/. Usage: stubs/standins.sh start|stop
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
bucket_host=pintel-images.s3.amazonaws.com

stop() {
  for pidfile in "$run/prosody.pid" "$run/web.pid"; do
    [ -f "$pidfile" ] && kill "$(cat "$pidfile")" 2>/dev/null || true
    rm -f "$pidfile"
  done
}

start() {
  stop
  mkdir -p "$run"
  sed -e "s#RUN_DIR#$run#g" -e "s#MODULE_DIR#$here/prosody#g" "$here/prosody/prosody.cfg.lua" > "$run/prosody.cfg.lua"
  prosody --config "$run/prosody.cfg.lua" -F > "$run/prosody.out" 2>&1 &
  # A certificate for every TLS name in stubs/hosts, trusted by the app's JVM through the trust store.
  san=$(awk '!/^#/ && NF > 1 && $2 != "localhost" {printf "%sDNS:%s", sep, $2; sep=","}' "$here/hosts")
  openssl req -x509 -newkey rsa:2048 -nodes -days 7 -subj "/CN=Pintel stand-in" -addext "subjectAltName=$san" \
    -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
  rm -f "$run/truststore.p12"
  keytool -importcert -noprompt -alias standin -file "$run/cert.pem" -keystore "$run/truststore.p12" \
    -storetype PKCS12 -storepass changeit > /dev/null 2>&1
  python3 "$here/web/web_standin.py" "$run" "$bucket_host" > "$run/web.out" 2>&1 &
  echo $! > "$run/web.pid"
  for _ in $(seq 50); do
    if [ -f "$run/prosody.pid" ] && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null \
       && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
      echo "stand-ins running"; return 0
    fi
    sleep 0.2
  done
  echo "stand-ins did not start; see $run" >&2; return 1
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
