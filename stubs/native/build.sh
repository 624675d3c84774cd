#!/usr/bin/env bash
# Builds the stand-in for libvcom_mediasdk (vcom_mediasdk.c) with gcc for the machine's own
# architecture (x86_64 or arm64). Run by Maven in the compile phase.
# Usage: build.sh <java.home of a JDK (with include/jni.h)> <output directory>
set -euo pipefail
cd "$(dirname "$0")"
jdk=$1 out=$2
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -Wextra -std=gnu11 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$out/libvcom_mediasdk.so" vcom_mediasdk.c -lpthread
