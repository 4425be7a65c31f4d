#!/usr/bin/env bash
# Makes the self-signed certificate of the backend stand-in (stubs/) and the hosts file that points the
# app's server names at this machine. Idempotent; run by Maven (generate-test-resources).
set -euo pipefail
D="${1:-target/standin}"; PW=changeit; mkdir -p "$D"
if [ ! -s "$D/standin-server.p12" ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=api.example" -ext "SAN=dns:api.example,dns:helpdesk.example,dns:localhost" \
    -keystore "$D/standin-server.p12" -storetype PKCS12 -storepass $PW -keypass $PW >/dev/null 2>&1
fi
printf '127.0.0.1 api.example\n127.0.0.1 helpdesk.example\n127.0.0.1 static.guidecdn.example\n127.0.0.1 static.vendor.example\n127.0.0.1 static.app.example\n127.0.0.1 img3.imgtn.bdimg.com\n127.0.0.1 localhost\n127.0.0.1 %s\n' "$(hostname)" > "$D/hosts"
