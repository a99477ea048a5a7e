#!/bin/bash
# Android side of the Maven build (called by exec-maven-plugin at generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars (main) and target/aars-test
# (their classes.jar go to target/classes and target/test-classes), links all resources
# with Debian's aapt (v1) into target/app.ap_, compiles the R classes and writes the
# test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
T=target PKG=com.ralmelin.files FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aar $T/res $T/gen-r
mkdir -p $T/aar $T/res $T/gen-r $T/classes $T/test-classes/com/android/tools
RES=(-S src/main/res) PKGS=()
for f in $T/aars/*.aar $T/aars-test/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  out=$T/classes; [[ $f == $T/aars-test/* ]] && out=$T/test-classes
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt v1 + API 29 framework: keep only dirs without -v30+ qualifiers, drop android:lStar (API 31),
  # rewrite aapt2's <id name="x"/> shorthand
  mkdir -p $T/res/$n
  for r in "$d"/res/*; do [[ $(basename "$r") =~ -v(3[0-9]|[4-9][0-9]) ]] || cp -r "$r" $T/res/$n/; done
  find $T/res/$n -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|' {} +
  RES+=(-S $T/res/$n)
done
# API 31 attribute that the API 29 framework lacks
sed -e "s/\${applicationId}/$PKG/g" -e '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f --auto-add-overlay -M $T/AndroidManifest.xml -I $FW "${RES[@]}" -F $T/app.ap_ -m -J $T/gen-r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
# the app's own R is src/main/java/com/ralmelin/files/R.java; only the libraries' R classes are compiled here
javac -nowarn -d $T/classes $(find $T/gen-r -name R.java ! -path "*/com/ralmelin/files/*")
printf '%s\n' "android_merged_manifest=$PWD/$T/AndroidManifest.xml" "android_resource_apk=$PWD/$T/app.ap_" \
  "android_custom_package=$PKG" > $T/test-classes/com/android/tools/test_config.properties
