#!/usr/bin/env bash
# Puts the AARs' classes into target/classes and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
target=target
aars=$target/aars
work=$target/aar-unpacked
mkdir -p "$target/classes" "$target/generated-sources/r" "$work"
resargs=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # an empty classes.jar (support-v4) makes unzip exit 11, which is fine
    [ -f "$dir/classes.jar" ] && { unzip -qq -o "$dir/classes.jar" -d "$target/classes" || [ $? -eq 11 ]; }
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$target/classes" || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resargs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
