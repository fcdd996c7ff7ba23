#!/usr/bin/env bash
# Unpacks the support AARs (classes into target/classes, res for aapt) and makes R and the resource APK;
# the tests' AARs go into target/test-classes.
set -euo pipefail
framework="$1"
aars=target/aar
mkdir -p target/classes target/generated-sources/r
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    dir="$aars/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# Robolectric's own AARs (androidx.test) are for the tests only.
mkdir -p target/test-classes
for aar in target/test-aar/*.aar; do
    unzip -q -o -p "$aar" classes.jar > target/test-aar.jar && unzip -q -o target/test-aar.jar -d target/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I "$framework" -J target/generated-sources/r -F target/resources.ap_
