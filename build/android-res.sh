#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes where kotlinc, javac
# and surefire see them, and builds R and the resource APK with Debian's aapt2.
# Usage: android-res.sh TARGET_DIR
set -euo pipefail
T=$1
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.lanvino.voip
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar" "$T/res-compiled" "$T/generated-sources/r"

unpack() { # kind classes-dir
  for aar in "$T/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
      for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"; done
      # framework-res.apk is API 29 and has no android:lStar (API 31).
      find "$dir/res" -name 'values*.xml' -exec sed -i 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} + 2>/dev/null || true
    fi
    if [ "$1" = main ] && [ -d "$dir/res" ] && [ ! -f "$T/res-compiled/$name.zip" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/res-compiled/$name.zip"
    fi
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

links=()
extra=()
for aar in "$T/aars/main"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  [ -f "$T/res-compiled/$name.zip" ] && links+=(-R "$T/res-compiled/$name.zip")
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/res-compiled/app.zip"
aapt2 compile --dir "$BASE/src/main/res" -o "$T/res-compiled/app.zip"
extra_packages=$(IFS=:; echo "${extra[*]}")
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --java "$T/generated-sources/r" --extra-packages "$extra_packages" --auto-add-overlay \
  "${links[@]}" -R "$T/res-compiled/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
