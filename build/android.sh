#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs onto the class paths,
# makes R and the resource package with Debian's aapt, builds the synth stand-in's native library,
# and tells Robolectric where the resources are.
# Usage: android.sh TARGET_DIR FRAMEWORK_RES_APK JAVA_HOME
set -euo pipefail
T=$1 FRAMEWORK=$2 JDK=$3
ROOT=$(cd "$T/.." && pwd)
X=$T/aar-unpacked
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

unpack() { # unpack AARS_DIR CLASSES_DIR
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ] # 11: nothing to leave out
      unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$2" || [ $? -eq 11 ] # Kotlin's top-level names
    done
    echo "$d" >>"$X/$(basename "$1").list"
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# Library resources, made readable to this aapt; their packages get R classes too.
args=() pkgs=()
while read -r d; do
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name=("[^"]*")[^/]*/>#<item type="id" name=\1/>#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ {' \
    -e 's#(<attr name="android:[^"]*")[^/>]*format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' -e '}' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done <"$X/main.list"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$ROOT/src/main/res" -A "$ROOT/src/main/assets" "${args[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
  "$ROOT/stubs/native/midi.c" -o "$T/native/libmidi.so"

cat >"$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.quavatia.app.piano
PROPS
