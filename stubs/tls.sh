#!/bin/bash
# Makes the TLS key pair of the shop-service stand-in (stubs/server) for the .example names in
# stubs/hosts, and a trust store holding its certificate for the app's JVM.
set -e
d=target/tls
[ -f $d/trust.p12 ] && exit 0
mkdir -p $d
keytool -genkeypair -keystore $d/server.p12 -storetype PKCS12 -storepass changeit -alias server \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext SAN=dns:api.example,dns:store-api.example,dns:portal.example,dns:app-server.example,dns:service.example,dns:localhost
keytool -exportcert -keystore $d/server.p12 -storepass changeit -alias server -file $d/server.cer
keytool -importcert -noprompt -keystore $d/trust.p12 -storetype PKCS12 -storepass changeit -alias server -file $d/server.cer
