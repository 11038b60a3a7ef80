#!/bin/bash
# Generates com.nortetia.R (and the libraries' R classes) with Debian's aapt v1 from src/main/res and the
# unpacked libraries' res, packs the binary resources, and writes Robolectric's test_config.properties.
set -e
top=$(cd .. && pwd)
aar=$top/aar-deps/target/aar
out=$PWD/target
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
args=()
while read -r d; do args+=(-S "$d"); done < "$aar/resdirs.txt"
pkgs=$(grep -v '^com.nortetia$' "$aar/packages.txt" | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${args[@]}" \
  -A "$top/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.nortetia
EOT
