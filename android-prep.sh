#!/bin/sh
# Run by Maven (antrun, generate-sources) after dependency:copy-dependencies put AARs in
# target/aars/main (app) and target/aars/test (test-only).
#  1. extracts each AAR; patches library resources that Debian aapt v1 + API-29 framework-res reject
#  2. aapt v1: app res + all library res -> R.java for app + every library package, target/android/resources.ap_
#  3. unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes (app AARs) / target/test-classes (test AARs)
#  4. writes target/test-classes/com/android/tools/test_config.properties (Robolectric binary resources)
#  5. builds stubs/c/*.c into target/native/lib<name>.so (JNI, host gcc)
set -e
T=target; OUT=$T/android
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
rm -rf "$OUT"; mkdir -p "$OUT/libs" "$OUT/gen" "$OUT/assets" $T/classes $T/test-classes/com/android/tools $T/native
RES_ARGS=""; PKGS=""
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  n=$(basename "$aar" .aar); d="$OUT/libs/$n"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'jni/*' 2>/dev/null || true
  case "$aar" in */aars/test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF'
  done
  case "$aar" in */aars/test/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e '/name="android:lStar"/d' \
      -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
    rm -rf "$d"/res/*-v3[0-9]*   # API 30+ qualified resources reference attrs/colors missing from the API 29 framework-res
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    RES_ARGS="$RES_ARGS -S $d/res"
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
EXTRA=$(echo $PKGS | tr ' ' '\n' | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
[ -d src/main/assets ] && ASSETS="-A src/main/assets" || ASSETS=""
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $MANIFEST -S src/main/res $RES_ARGS $ASSETS \
  -I "$FW" -J "$OUT/gen" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
cp $MANIFEST "$OUT/AndroidManifest.xml"
[ -d src/main/assets ] && cp -r src/main/assets/. "$OUT/assets/"
B=$(pwd)/$OUT
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$B/AndroidManifest.xml
android_merged_assets=$B/assets
android_custom_package=$APP_PKG
PROPS
JH=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
for c in stubs/c/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/lib$(basename "$c" .c).so "$c"
done
echo "android-prep: R.java for $APP_PKG:$EXTRA"
