#!/usr/bin/env bash
# Does the Android build's part that Maven can't: unpacks each AAR that maven-dependency-plugin
# copied to target/aars, puts its classes on the class path (target/classes), and compiles the
# app's resources with those of the AARs using Debian's aapt: R.java for the app and for each
# library package, and the resource APK that Robolectric loads (named in test_config.properties).
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

res=(-S "$base/src/main/res")
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [[ -f $jar ]]; then unzip -qq -o "$jar" -d "$target/classes"; fi
    done
    if [[ -n $(ls -A "$dir/res" 2>/dev/null) ]]; then res+=(-S "$dir/res"); fi
    if [[ -s $dir/R.txt ]]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [[ " ${packages[*]} " != *" $package "* ]]; then packages+=("$package"); fi
    fi
done
rm -rf "$target/classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=solberix.alarmas.lantrixalarmas
PROPS
