#!/usr/bin/env bash
# Links the app's res/ with the res/ of the AARs that Maven copied to target/aar (aapt v1 and
# Debian's framework-res.apk), writes the libraries' R classes to target/gen, and unpacks the AARs'
# classes into target/classes. The app's own R is the committed src/main/java/.../R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/gen"
mkdir -p "$t/aar-x" "$t/gen" "$t/classes"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [[ -d $d/res ]] || continue
  # aapt v1 reads <item type="id" .../> but not <id .../>
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/<id name="([^"]+)" *\/>/<item type="id" name="\1"\/>/g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$t/gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
rm "$t/gen/lorlanix/com/busjikoku/R.java"
