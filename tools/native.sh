#!/bin/bash
# Builds the stand-in for the streamer's native libraries (stubs/native) with gcc for this
# machine, once under each name that com.telmebex.streamer.FfmpegNdk loads.
set -euo pipefail
SRC="$1"; OUT="$2"
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$OUT"
[ -n "$(ls "$SRC"/*.c 2>/dev/null)" ] || exit 0
for name in rtmp-1 openh264 avutil-54 swresample-1 swscale-3 avcodec-56 avformat-56 ffmpegndk; do
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$name.so" "$SRC"/*.c -lpthread
done
