#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes) and makes R and resources.ap_ with Debian's aapt.
set -euo pipefail
base=$1; t=$2
res=(); pkgs=()
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$t/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
  fi
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
