#!/bin/bash
# Puts the AARs' classes on the class path and makes viavan.rider.R (and the
# libraries' R classes) with Debian's aapt from src/main/res and the AARs' res.
# Called by Maven in generate-sources with the target folder as its argument.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
# A changed set of AARs starts the unpacked classes afresh, so no class of a dropped AAR stays.
LIST=$(ls "$T"/aar/*/ 2>/dev/null | md5sum)
if [ "$(cat "$T/aar/list" 2>/dev/null)" != "$LIST" ]; then rm -rf "$T/classes" "$T/test-classes" "$T/aar/x"; fi
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$T/aar/x"
echo "$LIST" > "$T/aar/list"

RES=(-S "$B/src/main/res")
PKGS=()
unpack() { # folder of AARs, classes folder[, "nores": classes only]
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    d=$T/aar/x/$n
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
      done
      touch "$d/.done"
    fi
    if [ "$2" = "$T/classes" ] && [ -z "${3:-}" ]; then
      [ -d "$d/res" ] && RES+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      fi
    fi
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"
PKGS+=(com.cyratra.android) # the bundled SDK's own R
# The old support library (for Glide 3) shares resource names with androidx: classes only.
unpack "$T/aar/compat" "$T/classes" nores

ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  "${RES[@]}" "${ASSETS[@]}" -J "$GEN" -F "$T/resources.ap_"

# The ids stay final; the nested classes are opened so that each library's R can share them.
R=$GEN/viavan/rider/R.java
sed -i 's/public static final class /public static class /' "$R"
kinds=$(grep -o 'public static class [a-z_]*' "$R" | awk '{print $4}')
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$p" = viavan.rider ] && continue
  f=$GEN/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"
    echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends viavan.rider.R.$k {}"; done
    echo "}"; } > "$f"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=viavan.rider
PROPS
