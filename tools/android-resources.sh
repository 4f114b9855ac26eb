#!/usr/bin/env bash
# Build step (run by the pom in `initialize`): unpacks the AARs that Maven copied to target/aars, puts
# their classes on the class path (target/classes), and links their resources with the app's by
# Debian's aapt into the R classes (target/generated-sources/r) and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/app-src" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/assets" "$T/classes" "$T/generated-sources/r" "$T/robolectric/com/android/tools"
res=(); pkgs=()
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 refuses three forms of current AARs' value files: rewrite them.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's#<attr name="android:lStar"/>##g' \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA
# material 1.4.0's layouts name two ids before they define them.
m=$(ls -d "$T"/aar/material-*/res 2>/dev/null | head -1)
[ -n "$m" ] && printf '<resources><item type="id" name="material_clock_period_am_button"/><item type="id" name="material_timepicker_ok_button"/></resources>\n' > "$m/values/aapt-ids.xml"
app=(); [ -d src/main/res ] && app=(-S src/main/res)
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx at.renvevik | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${app[@]}" "${res[@]}" \
  -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=at.renvevik
PROPS
# aapt 1 knows no android:lStar (filtered out above); androidx.core reads that styleable index by
# name, so it is given the library's own lStar index.
sed -i -E 's/(public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)/\1\n        public static final int ColorStateListItem_android_lStar=\3;/' "$T/generated-sources/r/androidx/core/R.java"
