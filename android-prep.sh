#!/usr/bin/env bash
# Runs in generate-sources, after dependency:copy-dependencies has copied every AAR to
# target/aar/<scope>/. It
#  1. unpacks each AAR; runs aapt (v1) on src/main/res + every AAR's res -> R.java for the
#     app and each library package (compiled straight into target/classes) and target/resources.ap_;
#  2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
#     target/classes (compile scope) or target/test-classes (test scope: androidx.test monitor);
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources).
set -euo pipefail
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=target/aar MANIFEST=src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

res=() pkgs=()
for f in "$A"/*/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  out=target/classes; [ "${f#$A/test/}" != "$f" ] && out=target/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = target/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(pkg "$d/AndroidManifest.xml")")   # library code uses its own R
done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S src/main/res -A src/main/assets "${res[@]}" -I "$FW" \
     --extra-packages "$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)" -J target/generated-sources/r -F target/resources.ap_
javac -nowarn -d target/classes $(find target/generated-sources/r -name R.java)
rm -rf target/maven-status   # app classes inline the final R ids: make javac recompile them every build

cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=$(pkg "$MANIFEST")
P
