#!/bin/sh
# Build step run by maven-antrun in generate-sources: unpacks the AAR dependencies onto the
# class path, makes R with Debian's aapt and writes Robolectric's test_config.properties.
# Usage: sh aapt.sh <target dir> <extra R packages, colon separated>
set -e
T="$1"; EXTRA="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-res"
RES=""
# unzip exits 11 when a jar holds nothing but META-INF
jar_into() { unzip -qq -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar-x/$n"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && jar_into "$d/classes.jar" "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && jar_into "$j" "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then RES="$RES -S $d/res"; fi
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && EXTRA="$EXTRA:$pkg"
done
for a in "$T"/test-aar/*.aar; do
  [ -f "$a" ] || continue
  d="$T/aar-x/test-$(basename "$a" .aar)"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && jar_into "$d/classes.jar" "$T/test-classes"
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $RES $ASSETS -I "$FRAMEWORK" -F "$T/resources.ap_" --extra-packages "$EXTRA"
# the permission class is hand-written in the first commit (android/Manifest.java)
find "$T/generated-sources/r" -name Manifest.java -delete
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.soroushmehr.GhadamBeGhadam
PROPS
