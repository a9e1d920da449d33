#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied every AAR to target/aar/main/ (compile scope) or target/aar/test/ (test scope).
#   1. unzips each AAR to target/aar/<scope>/<name>/ and its classes.jar (+ libs/*.jar) into
#      target/classes (or target/test-classes), which javac and surefire both see
#   2. runs aapt (v1) over the app's res and assets + every AAR's res -> resources.ap_ and R.java for the
#      app package and every library package (non-final ids, as AARs were compiled against)
#   3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
shopt -s nullglob
base=$(cd "$(dirname "$0")" && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk

unjar() { # unjar <jar> <destdir>
  mkdir -p "$2"; unzip -qqo "$1" -d "$2"; rm -rf "$2/META-INF"
}
for scope in main test; do
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  for a in "$t"/aar/$scope/*.aar; do
    d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do unjar "$j" "$dest"; done
  done
done

# aapt v1 rejects three aapt2-isms found in AARs: <id name=".."/>, a format= on an android:
# attr inside a declare-styleable, and a forward reference "@id/x" (aapt v1 wants "@+id/x").
find "$t"/aar/main/*/res -path '*/values*/*.xml' -exec sed -i \
  -e 's|<id name=|<item type="id" name=|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
find "$t"/aar/main/*/res -name '*.xml' ! -path '*/values*/*' -exec sed -i 's|"@id/|"@+id/|g' {} +

resargs=(-S "$base/src/main/res")
pkgs=()
for d in "$t"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
gen="$t/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${resargs[@]}" -A "$base/src/main/assets" -I "$fw" \
  -J "$gen" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# the app keeps its own R.java (src/main/java) with its numbers, which res/values/public.xml pins
rm -f "$gen/pub/dat/android/R.java"

cfg="$t/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=pub.dat.android
EOF
