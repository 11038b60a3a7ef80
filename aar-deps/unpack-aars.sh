#!/bin/bash
# Unpacks each AAR of target/aars into target/aar/<group>.<artifact>/ (classes.jar, res/, AndroidManifest.xml)
# and rewrites the res copies for Debian's aapt v1. Also lists the library packages and res dirs for aapt.
set -e
rm -rf aar && mkdir -p aar
: > aar/packages.txt
: > aar/resdirs.txt
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  d=aar/$name
  mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] || (cd "$d" && mkdir -p empty && jar cf classes.jar -C empty . && rmdir empty)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview.R ships with the app's own sources
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && echo "$pkg" >> aar/packages.txt
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    echo "$PWD/$d/res" >> aar/resdirs.txt
  fi
done
