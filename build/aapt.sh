#!/usr/bin/env bash
# Unpacks the support AARs (classes into <out>/classes, res for aapt) and makes R and the resource APK;
# the tests' AARs go into <out>/test-classes. Arguments: framework-res.apk, the build directory.
set -euo pipefail
framework="$1"
out="$2"
aars="$out/aar"
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    dir="$aars/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# Robolectric's own AARs (androidx.test) are for the tests only.
for aar in "$out"/test-aar/*.aar; do
    unzip -q -o -p "$aar" classes.jar > "$out/test-aar.jar" && unzip -q -o "$out/test-aar.jar" -d "$out/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_"
