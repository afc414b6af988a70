#!/bin/bash
# Unpack AARs (classes.jar -> target/classes), run Debian aapt on app res + AAR res, write Robolectric test_config.
set -e
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/gen-r; mkdir -p $T/aar $T/gen-r $T/classes $T/test-classes/com/android/tools
S=(); PK=()
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # aapt2-only <id name=".."/> in values (lifecycle/savedstate >= 2.3) -> aapt1 syntax
    sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' $d/res/values/*.xml 2>/dev/null || true
    S+=(-S $d/res); PK+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
EXTRA=$(IFS=:; echo "${PK[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I $FW -J $T/gen-r --extra-packages "$EXTRA" -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen-r -name R.java)
P=$PWD
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_merged_resources=$P/src/main/res
android_merged_assets=$P/src/main/assets
android_resource_apk=$P/$T/resources.ap_
android_custom_package=com.talbeto.snowball.mi
EOP
