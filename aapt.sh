#!/bin/sh
# Run by exec-maven-plugin in generate-sources:
#   sh aapt.sh <project.basedir> <project.build.directory> <project.build.outputDirectory> <R package>
# dependency:copy (initialize) has already put the AARs in <build dir>/aar/*.aar.
#  1. unpacks classes.jar, libs/, AndroidManifest.xml, res/ and assets/ of each X.aar into <build dir>/aar/X/,
#     and extracts classes.jar (and libs/*.jar) into the output directory (target/classes), which is on both
#     the compile and the test class path;
#  2. runs aapt over src/main/res plus the res/ of every AAR that has resources, writing
#     R.java files (R's package: the code's, not the application id) to <build dir>/generated-sources/r and <build dir>/resources.ap_;
#  3. merges src/main/assets with the AARs' assets into <build dir>/assets, as an Android build does;
#  4. writes Robolectric's com/android/tools/test_config.properties into <build dir>/test-classes.
set -e
B=$1 T=$2 C=$3 R=$4
pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
mkdir -p "$C" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
rm -rf "$T/assets" && mkdir -p "$T/assets"
set --          # "$@" collects the -S <dir> arguments
P=              # colon-separated packages of the AARs that have resources
for f in "$T"/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "$f" classes.jar AndroidManifest.xml res assets libs)
  [ -f "$d/classes.jar" ] && (cd "$C" && jar xf "$d/classes.jar")
  for l in "$d"/libs/*.jar; do [ -f "$l" ] && (cd "$C" && jar xf "$l"); done
  [ -d "$d/assets" ] && cp -R "$d/assets/." "$T/assets/"
  [ -n "$(find "$d/res" -type f 2>/dev/null | head -n 1)" ] || continue
  set -- "$@" -S "$d/res"
  P="$P${P:+:}$(pkg "$d/AndroidManifest.xml")"
done
rm -rf "$C/META-INF"
[ -d "$B/src/main/assets" ] && cp -R "$B/src/main/assets/." "$T/assets/"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "$@" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$T/assets" \
  --custom-package "$R" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$P"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=$R
END
