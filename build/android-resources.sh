#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars (their classes go into target/classes),
# makes their res/ readable by Debian's aapt v1, then runs aapt to build R.java and target/resources.ap_,
# and writes the Robolectric test config that points at them.
# Usage: android-resources.sh <framework-res.apk>   (run from the project root by Maven)
set -euo pipefail
framework=$1
root=$(pwd)
target=$root/target
unpacked=$target/aar-unpacked
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
rm -rf "$unpacked" && mkdir -p "$unpacked"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects some XML that aapt2 takes
    find "$dir/res" -name '*.xml' -print0 | xargs -0 sed -i \
      -e '/<attr name="android:lStar"\/>/d' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e '/<macro /d' \
      -e 's|<attr format="[^"]*" name="android:\([^"]*\)"\(/\?\)>|<attr name="android:\1"\2>|g' \
      -e 's/"@id\//"@+id\//g'
    res_args+=(-S "$dir/res")
  fi
done

rm -rf "$target/classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

# androidx.core reads ColorStateListItem_android_lStar, whose attr aapt v1 can't take
find "$target/generated-sources/r" -name R.java -print0 | while IFS= read -r -d '' r; do
  if grep -q 'int ColorStateListItem_lStar *=' "$r" && ! grep -q 'ColorStateListItem_android_lStar *=' "$r"; then
    sed -i 's/\(public static \(final \)\?int ColorStateListItem_lStar *= *\([0-9]*\);\)/\1\n        public static final int ColorStateListItem_android_lStar = \3;/' "$r"
  fi
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valbeno.android.mycar.activity
EOF
