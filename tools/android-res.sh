#!/bin/bash
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin has
# copied every AAR dependency to target/aar/<scope>/<groupId>.<artifactId>-<version>.aar.
#  1. unpacks each AAR and puts its classes.jar (and libs/*.jar) into target/classes
#     (test-scope AARs into target/test-classes), where javac and surefire see them;
#  2. runs aapt over src/main/res plus every compile-scope AAR's res/, generating R.java
#     for the app's package and for each library package, and the resource apk;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads.
set -euo pipefail
shopt -s nullglob
BASE="$1"            # ${project.basedir}
OUT="$2"             # ${project.build.directory}
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
GEN="$OUT/generated-sources/r"
APK="$OUT/resources.ap_"
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "aapt or $FRAMEWORK_RES missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$GEN"

res_args=()
packages=()
mkdir -p "$OUT/generated-sources/apklib"
for apklib in "$OUT"/aar/*/*.apklib; do
  lib="${apklib%.apklib}"
  rm -rf "$lib" && mkdir -p "$lib" && (cd "$lib" && jar xf "$apklib")
  cp -r "$lib"/src/. "$OUT/generated-sources/apklib/"
  # android-all has LinearLayout's hidden protected hasDividerBeforeChildAt(int); rename the private copy
  f="$OUT/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java"
  [ -f "$f" ] && sed -i 's/hasDividerBeforeChildAt/vpiHasDividerBeforeChildAt/g' "$f"
  [ -d "$lib/res" ] && res_args+=(-S "$lib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n1)")
done
for aar in "$OUT"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  lib="${aar%.aar}"
  rm -rf "$lib" && mkdir -p "$lib" && (cd "$lib" && jar xf "$aar")
  dest="$OUT/classes"
  [ "$scope" = test ] && dest="$OUT/test-classes"
  for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
    (cd "$dest" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF)
  done
  [ "$scope" = test ] && continue
  [ -d "$lib/res" ] && res_args+=(-S "$lib/res")
  if [ -s "$lib/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n1)")
  fi
done

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
packages+=(com.liulishuo.share)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" -F "$APK"
# the first commit holds its own Manifest class (the permission name)
rm -f "$GEN/com/miteto/roadmonitor/Manifest.java"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
PROPS
