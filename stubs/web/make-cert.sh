#!/bin/sh
# Stands in for the web hosts' real certificates: makes a self-signed key for every host name the
# web stand-in answers for (plus localhost), and a truststore holding the JDK's own CAs and that key's
# certificate. Usage: make-cert.sh KEYSTORE TRUSTSTORE (password "changeit"); skips when both exist.
set -e
KS=${1:?keystore}; TS=${2:?truststore}; PW=changeit; ALIAS=stub-web
[ -f "$KS" ] && [ -f "$TS" ] && exit 0
mkdir -p "$(dirname "$KS")" "$(dirname "$TS")"
if [ ! -f "$KS" ]; then
  SAN=$(grep -v '^#' "$(dirname "$0")/hosts" | awk 'NF>1 {printf "%sdns:%s", s, $2; s=","}')
  keytool -genkeypair -noprompt -alias $ALIAS -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=web stand-in" -ext "SAN=$SAN,ip:127.0.0.1" \
    -keystore "$KS" -storetype JKS -storepass $PW -keypass $PW 2>/dev/null
fi
rm -f "$TS" "$TS.crt"
CACERTS="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts"
[ -f "$CACERTS" ] && keytool -importkeystore -noprompt -srckeystore "$CACERTS" -srcstorepass $PW \
  -destkeystore "$TS" -deststoretype JKS -deststorepass $PW >/dev/null 2>&1 || true
keytool -exportcert -alias $ALIAS -keystore "$KS" -storepass $PW -file "$TS.crt" 2>/dev/null
keytool -importcert -noprompt -alias $ALIAS -file "$TS.crt" -keystore "$TS" -storetype JKS -storepass $PW 2>/dev/null
rm -f "$TS.crt"
