#!/usr/bin/env bash
# Build step before compiling: puts each AAR's classes on the class path, links the resources
# with Debian's aapt into R.java and a resource apk, writes Robolectric's test config, and
# stages the sources (all of src/main/java but the files named in build/excluded.txt).
set -euo pipefail
out=$1; framework=$2
root=$(pwd)
mkdir -p "$out/classes" "$out/aar" "$out/generated-sources/r" "$out/test-classes/com/android/tools" "$out/res-fixed"

# every AAR unpacked; its classes.jar (and libs/*.jar) unpacked into the output folder once
for aar in "$out"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$out/aar/$name" ] || unzip -q -o "$aar" -d "$out/aar/$name"
done
for dir in "$out"/aar/*/; do
  name=$(basename "$dir")
  [ -f "$out/aar/.$name.unpacked" ] && continue
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" > /dev/null 2>&1
  done
  touch "$out/aar/.$name.unpacked"
done

# resources of the AARs; aapt writes no R for skip_pkgs, whose R classes are in src/main/java,
# and leaves out lifecycle-runtime's resources, whose id that R gives
skip_pkgs=" androidx.recyclerview androidx.lifecycle.runtime com.google.android.play.corecommon com.google.android.gms.tagmanager.impl "
res_args=(); pkgs=(com.velrotor.reader.audio.universe)
for dir in "$out"/aar/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ "$name" = androidx.lifecycle.lifecycle-runtime ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fixed="$out/res-fixed/$name"
    if [ ! -d "$fixed" ]; then
      cp -r "$dir/res" "$fixed"
      grep -rl '<id name=' "$fixed" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
    fi
    res_args+=(-S "$fixed")
  fi
  case "$skip_pkgs" in *" $pkg "*) continue ;; esac
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.apk" > "$out/aapt.log" 2>&1 || { grep -v "nothing matches overlay" "$out/aapt.log"; exit 1; }

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$out/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.velrotor.reader
PROPS

# staged sources
rm -rf "$out/staging-src"; mkdir -p "$out/staging-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' \
  | grep -vxFf <(grep -v "^#" "$root/${EXCLUDED:-build/excluded.txt}" | sed '/^$/d') \
  | while read -r f; do mkdir -p "$root/$out/staging-src/$(dirname "$f")"; cp "$f" "$root/$out/staging-src/$f"; done)
