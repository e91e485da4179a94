#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copy-dependencies put every AAR in target/aar-files/{compile,test}/<artifactId>.aar.
# 1) classes.jar of main AARs -> target/classes, of test AARs -> target/test-classes
# 2) aapt: app res + every AAR's res -> R.java (app + --extra-packages) and resources.ap_
# 3) test_config.properties for Robolectric's binary-resources mode
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=$B/target; A=$T/aar
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/android
rm -rf $A/main $A/test
for s in compile:main test:test; do
  for f in $T/aar-files/${s%%:*}/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename $f .aar); mkdir -p $A/${s##*:}/$n
    unzip -qo $f 'classes.jar' 'res/*' 'AndroidManifest.xml' -d $A/${s##*:}/$n 2>/dev/null || true
  done
done
for d in $A/main/*/; do [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes; done
for d in $A/test/*/; do [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/test-classes; done
# aapt 1 fixes: '<id name=x/>' (aapt2 only) -> '<item type="id" name=x/>';
# a format= on an android: attr inside declare-styleable (constraintlayout) -> dropped
find $A/main -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
# aapt 1 wants an id declared before an '@id/x' forward reference (material timepicker layouts)
find $A/main -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
# -S order: app first, then libraries (earlier -S wins on duplicates); first-listed libraries
# here override later ones, the rest follow alphabetically.
# com.android.support.* / android.arch.* AARs are there for their classes only (Glide 3): no res.
FIRST="com.google.android.material.material androidx.appcompat.appcompat androidx.appcompat.appcompat-resources"
RES=(-S $B/src/main/res); PKGS=()
for n in $FIRST $(ls $A/main | grep -vxF $(printf -- '-e %s ' $FIRST) | grep -v -e '^com\.android\.support\.' -e '^android\.arch\.'); do
  d=$A/main/$n
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && RES+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && PKGS+=($p)
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 17 --target-sdk-version 29 \
  -M $B/src/main/AndroidManifest.xml -I $FW "${RES[@]}" \
  $( [ -d $B/src/main/assets ] && echo -A $B/src/main/assets ) \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/android/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.brinodor.stories
P
