#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res/ to aapt) and makes R with
# Debian's aapt: com.zendavo.nulle.R plus an R for each library package, and the resource
# package (resources.ap_) and test_config.properties that Robolectric loads.
# Usage: aar.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
out=$1; fw=$2
root=$(cd "$(dirname "$0")/.." && pwd)
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
classes=$out/classes; tclasses=$out/test-classes; work=$out/aar-unpacked
mkdir -p "$classes" "$tclasses" "$work" "$out/generated-sources/r"
res_args=(); pkgs=()
unpack() { # aar dest-classes
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  rm -rf "$work/$name"; mkdir -p "$work/$name"
  unzip -q -o "$aar" -d "$work/$name"
  [ -f "$work/$name/classes.jar" ] && unzip -q -o "$work/$name/classes.jar" -d "$dest" -x 'META-INF/*'
  for j in "$work/$name"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*'; done
  true
}
for aar in "$out"/aars/main/*.aar; do
  unpack "$aar" "$classes"
  name=$(basename "$aar" .aar)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then res_args+=(-S "$work/$name/res"); fi
done
for aar in "$out"/aars/all/*.aar; do
  [ -f "$out/aars/main/$(basename "$aar")" ] || unpack "$aar" "$tclasses"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I "$fw" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$tclasses/com/android/tools"
cat > "$tclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.zendavo.nulle
PROPS
