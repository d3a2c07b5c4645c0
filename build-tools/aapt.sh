#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the library AARs, puts their classes where
# the compiler and the tests find them, and makes R for the app and each library with Debian's aapt.
# Usage: aapt.sh <aar dir> <work dir> <R source dir> <classes dir>
set -euo pipefail
aars=$1 work=$2 gen=$3 classes=$4
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$work" "$gen"
mkdir -p "$work/libs" "$gen" "$classes"
res=() packages=()
for aar in "$aars"/*.aar; do
  lib="$work/libs/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$lib"
  if [ -f "$lib/classes.jar" ]; then unzip -qo "$lib/classes.jar" -d "$classes"; fi
  if [ -d "$lib/res" ]; then
    # aapt 1 rejects three newer forms in these AARs: <id/> items, format on android: attrs in
    # styleables, and forward @id/ references in layouts.
    find "$lib/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$lib/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$lib/res")
  fi
  if [ -s "$lib/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$gen" -F "$work/resources.ap_"
