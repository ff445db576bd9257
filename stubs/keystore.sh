#!/usr/bin/env bash
# Makes the replacement backend's self-signed certificate (stubs/backend) once: its names cover
# the app's backend hosts, which stubs/hosts points at this machine. The same PKCS12 file is the
# server's keystore and the app's trust store.
set -e
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app-backend.example \
  -ext SAN=dns:app-backend.example,dns:app.example,dns:backend.example,dns:keyboard-api.example,dns:keyboard-vendor.example,dns:service.example,dns:localhost,ip:127.0.0.1 \
  -keystore "$1" -storetype PKCS12 -storepass changeit -keypass changeit
