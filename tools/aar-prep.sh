#!/bin/bash
# tools/aar-prep.sh TARGET_DIR: unpacks the AARs into target/classes, makes R with Debian's aapt and packs
# res + assets into the resource package that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
T=$1; B=$(dirname "$T")
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S_ARGS=(); A_ARGS=(); PKGS=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || true; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' || true; fi; done
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$d/res" ]; then S_ARGS+=(-S "$d/res"); fi
  fi
done
# androidx.core.R is in the source tree: it is not generated twice
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx androidx.core | paste -sd: -)
if [ -d "$B/src/main/assets" ]; then A_ARGS=(-A "$B/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${A_ARGS[@]}" "${S_ARGS[@]}" \
  -I "$FW" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the tree has its own eldorado.mobile.wallet.Manifest
rm -f "$T/generated-sources/r/eldorado/mobile/wallet/Manifest.java"
# directory entries, so that AssetManager.list("image") names the sub-folders
if [ -d "$B/src/main/assets" ]; then (cd "$B/src/main" && find assets -type d | sed 's#$#/#' | zip -q "$T/resources.ap_" -@); fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=eldorado.mobile.wallet
P
