#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar: their classes go on the class path (test-only
# AARs into test-aar-classes), their resources and the app's own go through aapt, which writes R
# for the app and every library package and the binary resources Robolectric reads.
set -euo pipefail
base="$1"
target="$2"
out="$target/aar-unpacked"
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/tmp"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    unzip -q -o "$aar" -d "$dir"
    dest="$target/classes"
    case "$name" in androidx.*) dest="$target/test-aar-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    case "$name" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
