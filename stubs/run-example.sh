#!/usr/bin/env bash
# Builds, then starts Redis (where it is not running), the permission-service stand-in and the example.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
if ! redis-cli ping >/dev/null 2>&1; then
  redis-server --daemonize yes >/dev/null
  until redis-cli ping >/dev/null 2>&1; do sleep 0.2; done
fi
java -Dpermission-service.port=8090 -jar stubs/permission-service/target/permission-service-1.0.0-SNAPSHOT-exec.jar &
trap 'kill $!' EXIT
java -jar example/target/example-1.0.0-SNAPSHOT.jar
