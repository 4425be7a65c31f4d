#!/bin/sh
# Builds the stand-in native "tracking" library (tracking.c beside this script) as
# <outdir>/libtracking.so, for System.loadLibrary("tracking") with -Djava.library.path=<outdir>.
# Usage: stubs/native/build.sh <outdir>     Needs gcc and a JDK (JAVA_HOME, else found from javac).
set -e
OUT="${1:?usage: $0 <outdir>}"
DIR="$(cd "$(dirname "$0")" && pwd)"
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT/libtracking.so" "$DIR/tracking.c"
