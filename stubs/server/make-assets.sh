#!/bin/sh
# Part of the stand-in for the hospital's servers, which can't be had here.
# Rebuilds src/main/assets/doctor.zip and healthcheck.zip from stubs/server/data.
# Run from the repository root.
set -e
gson=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}
build=$(mktemp -d)
javac -d "$build" -cp "$gson" stubs/server/java/stub/server/*.java
mkdir -p src/main/assets
java -cp "$build:$gson" stub.server.Assets stubs/server/data src/main/assets
rm -rf "$build"
