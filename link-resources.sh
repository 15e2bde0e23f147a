#!/usr/bin/env bash
# Called by pom.xml (generate-sources): puts the classes of every AAR in target/classes, links the
# app's resources with theirs through Debian's aapt (R for the app and each library package, and
# target/resources.ap_), and writes Robolectric's test_config.properties.
set -euo pipefail
t=target
rm -rf $t/aar $t/res $t/r
mkdir -p $t/aar $t/classes $t/r $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/MANIFEST.MF'; done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# aapt 1 does not know res/navigation: it links the graph as an xml resource.
cp -r src/main/res $t/res
mv $t/res/navigation $t/res/xml
sed -i 's/@navigation\//@xml\//g' $(grep -rl '@navigation/' $t/res)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $t/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.bravonex.ecology
EOF
