#!/usr/bin/env bash
# Build step called by the pom (generate-sources): unzips the AARs, puts their classes on the class
# path, and has Debian's aapt make R (for the app and each library) and the resources apk that
# Robolectric loads. Argument: the build directory (target).
set -euo pipefail
T=$1
cd "$(dirname "$0")"
mkdir -p "$T/aar-exploded" "$T/assets" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=eu.ixmevik.delfi
for aar in "$T"/aar/*.aar; do
  d="$T/aar-exploded/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -n "$jar" '*.class' -d "$T/classes" || [ $? = 11 ]; }
    done
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # AndroidX resources clash with support 28's: AndroidX libraries bring their classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $pkg != androidx.* ]]; then
    res+=(-S "$d/res") pkgs+=:$pkg
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=lv.delfi
PROPS
