#!/bin/sh
# Called from pom.xml in phase generate-sources, after maven-dependency-plugin has
# copied the AARs to target/aar (main) and target/aar-test (test-only):
#   sh aapt.sh <project.build.directory>
# 1. unzips each AAR and puts its classes.jar (and libs/*.jar) into a class folder:
#    target/classes for the app's AARs (so javac and every later class path see them)
#    and target/test-aar-classes for test-only AARs such as androidx.test:monitor
#    (surefire adds it; not target/test-classes, where surefire would scan them as tests);
# 2. runs aapt ONCE over the app's res and every AAR's res: writes the resource
#    package Robolectric loads (target/resources.ap_) and R.java for the app and
#    for each AAR package (--extra-packages), all with the same ids;
# 3. writes com/android/tools/test_config.properties, which tells Robolectric
#    where the manifest and the resource package are.
set -eu
T=$1
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29, Debian android-framework-res
MANIFEST=$PWD/src/main/AndroidManifest.xml
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

unpack() { # $1 = folder of copied AARs, $2 = class folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt (v1) knows <item type="id" name="x"/> but not aapt2's short form <id name="x"/>
    for xml in "$dir"/res/values*/*.xml; do
      if [ -f "$xml" ]; then sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' "$xml"; fi
    done
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-aar-classes"

RES="" PKGS=""
for dir in "$T"/aar/*/; do
  if [ -d "${dir}res" ]; then RES="$RES -S ${dir}res"; fi
  if [ -s "${dir}R.txt" ]; then
    PKGS="$PKGS:$(package_of "${dir}AndroidManifest.xml")"
  fi
done
ASSETS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi   # aapt takes one assets folder
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
# the app's res comes first: the first -S wins when two define the same resource
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S src/main/res $RES $ASSETS -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "com.ixvilix.unity:com.ellelix.watermarkcamera${PKGS}" \
  -F "$T/resources.ap_"
# the bundled packages (assets/apps/__UNI__*, __CDV__*): aapt skips folders named _*, and Robolectric
# lists an asset folder's subfolders from the zip's folder entries only, which aapt doesn't write
if [ -d src/main/assets/apps ]; then "${JAVA_HOME:+$JAVA_HOME/bin/}jar" uMf "$T/resources.ap_" -C src/main assets/apps; fi
# assets/activity_test.xml is read as a compiled layout (SplashActivity's btn3): compile it on its own
# and put the binary XML in its place
if [ -f src/main/assets/activity_test.xml ]; then
  rm -rf "$T/xml-assets" && mkdir -p "$T/xml-assets/res/layout" "$T/xml-assets/out/assets"
  cp src/main/assets/activity_test.xml "$T/xml-assets/res/layout/"
  echo '<manifest package="com.evlenor.unity.pro"/>' > "$T/xml-assets/AndroidManifest.xml"
  aapt package -f -M "$T/xml-assets/AndroidManifest.xml" -S "$T/xml-assets/res" -I "$FRAMEWORK" -F "$T/xml-assets/layout.ap_"
  unzip -p "$T/xml-assets/layout.ap_" res/layout/activity_test.xml > "$T/xml-assets/out/assets/activity_test.xml"
  "${JAVA_HOME:+$JAVA_HOME/bin/}jar" uMf "$T/resources.ap_" -C "$T/xml-assets/out" assets/activity_test.xml
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(package_of "$MANIFEST")
PROPS
