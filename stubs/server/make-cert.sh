#!/bin/sh
# Part of the stand-in for the hospital's servers, which can't be had here.
# Creates, if missing, <dir>/stub-server.p12 (self-signed key for CN=localhost,
# SAN ip:127.0.0.1 and dns:localhost) and <dir>/stub-truststore.p12 (that
# certificate as a trusted entry). Both use the store password "changeit".
set -e
dir=${1:?usage: make-cert.sh <dir>}
mkdir -p "$dir"
key="$dir/stub-server.p12"
trust="$dir/stub-truststore.p12"
if [ ! -f "$key" ]; then
    keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 \
        -validity 3650 -dname "CN=localhost" \
        -ext "SAN=ip:127.0.0.1,dns:localhost" \
        -storetype PKCS12 -keystore "$key" -storepass changeit -keypass changeit
fi
if [ ! -f "$trust" ]; then
    cert="$dir/stub-server.crt"
    keytool -exportcert -alias stub-server -keystore "$key" -storetype PKCS12 \
        -storepass changeit -rfc -file "$cert"
    keytool -importcert -noprompt -alias stub-server -file "$cert" \
        -storetype PKCS12 -keystore "$trust" -storepass changeit
    rm -f "$cert"
fi
