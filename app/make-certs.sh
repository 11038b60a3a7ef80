#!/bin/bash
# Makes, under target/certs, what points the app at the replacement server of stubs/server by JVM settings only:
# a hosts file mapping the service's host names to this machine, the server's self-signed key store,
# and a trust store holding its certificate.
set -e
d=target/certs
hosts="www.vidstore.example test.vidstore.example ms1.vidstore.example x.vidstore.example push-secondary.example www.google.com"
[ -f $d/truststore.p12 ] && exit 0
mkdir -p $d
echo "127.0.0.1 localhost $hosts" > $d/hosts
san=$(for h in $hosts; do printf 'dns:%s,' $h; done)
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.vidstore.example \
  -ext "SAN=${san%,}" -storetype PKCS12 -keystore $d/server.p12 -storepass changeit -keypass changeit
keytool -exportcert -noprompt -alias server -keystore $d/server.p12 -storepass changeit -file $d/server.cer
keytool -importcert -noprompt -alias server -file $d/server.cer -storetype PKCS12 -keystore $d/truststore.p12 -storepass changeit
