#!/bin/sh
# Stand-in for the server's certificate: makes the stand-in server's self-signed key pair (keystore.p12),
# the trust store the app's JVM is given (truststore.p12) and the PEM copy for curl (stubserver.pem).
# Run from stubs/server/; password "changeit" for both stores (the JDK trust store default).
set -e
rm -f keystore.p12 truststore.p12 stubserver.pem
SAN="dns:www.restaurant-api.example,dns:maps.google.com,dns:app.menuorders.example,dns:app.food-order.example"
SAN="$SAN,dns:www.ordering.example,dns:www.menuorders.example,dns:www.food-order.example,dns:localhost,ip:127.0.0.1"
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.restaurant-api.example, O=Stand-in server" \
  -ext "SAN=$SAN" -keystore keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stubserver -keystore keystore.p12 -storepass changeit -file stubserver.pem
keytool -importcert -noprompt -alias stubserver -file stubserver.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit
