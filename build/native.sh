#!/usr/bin/env bash
# native.sh BASEDIR OUTDIR
# Builds the C stand-ins of the native libraries that cannot be had (BASEDIR/stubs/native/<name>.c)
# into OUTDIR/lib<name>.so for the machine it runs on (x86_64, aarch64, ...), with gcc and the
# JNI headers of the JDK ($JAVA_HOME, else the JDK of the javac on PATH). OUTDIR then goes on
# java.library.path.
set -euo pipefail
base=${1:?usage: native.sh BASEDIR OUTDIR}
out=${2:?usage: native.sh BASEDIR OUTDIR}
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
for src in "$base"/stubs/native/*.c; do
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
      -o "$out/lib$name.so" "$src"
done
