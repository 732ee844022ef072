#!/usr/bin/env bash
# The build's resource step: puts each AAR's classes on the class path, zips the assets and makes R and
# the resource package with Debian's aapt. Usage: scripts/resources.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
shopt -s nullglob
B=$1; FW=$2
mkdir -p "$B/aar" "$B/classes" "$B/test-classes" "$B/assets" "$B/generated-sources/r"
unpack() { # aar dir, classes dir
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$B/aar/$(basename "$f" .aar)"
    rm -rf "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$B/aars/main" "$B/classes"
unpack "$B/aars/test" "$B/test-classes"
res=(); pkgs=()
for d in "$B"/aar/*/res; do
  [ -d "$d" ] && [ -n "$(ls -A "$d")" ] || continue
  res+=(-S "$d")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$d")/AndroidManifest.xml" | head -1)")
done
rm -rf "$B/assets" && mkdir -p "$B/assets"
if [ -d src/main/assets ]; then
  (cd src/main/assets && for f in *; do
    if [ "$f" = v1 ]; then jar cfM "$B/assets/v1.zip" v1; else cp -r "$f" "$B/assets/"; fi
  done)
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" \
  -A "$B/assets" -J "$B/generated-sources/r" --extra-packages "$extra" -F "$B/resources.ap_"
