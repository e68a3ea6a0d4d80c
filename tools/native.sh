#!/bin/bash
# Builds the stand-in for the streamer's native libraries (stubs/native) with gcc for this
# machine: libffmpegndk holds the JNI code; the seven libraries FfmpegNdk loads before it are
# empty, so each System.loadLibrary finds its file.
set -euo pipefail
SRC="$1"; OUT="$2"
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/libffmpegndk.so" "$SRC"/ffmpegndk.c -lpthread
for name in rtmp-1 openh264 avutil-54 swresample-1 swscale-3 avcodec-56 avformat-56; do
  gcc -shared -fPIC -x c -o "$OUT/lib$name.so" /dev/null
done
