#!/bin/bash
# Builds the native stand-ins (stubs/native/*.c, one library each) for this machine with gcc against
# the JDK's JNI headers into target/native, and empty libraries under the FFmpeg names that
# com.selvetix.ipcam.NativeCalls loads before native-lib.
set -e
shopt -s nullglob
out=target/native
inc="$1/include"
mkdir -p $out
for c in stubs/native/*.c; do
  gcc -shared -fPIC -O2 -I"$inc" -I"$inc/linux" -o $out/lib$(basename $c .c).so $c -lpthread
done
for n in avutil-55 swresample-2 avcodec-57 swscale-4 avformat-57 avfilter-6; do
  echo | gcc -shared -fPIC -x c -o $out/lib$n.so -
done
