#!/bin/bash
# Build step, run by Maven (exec-maven-plugin) in generate-sources:
#  1. the classes of each unpacked Android archive (AAR) go onto the class path
#     (target/classes for the app's, target/test-classes for the tests');
#  2. Debian's aapt makes R (the app's package and every library package) and the
#     resource apk that Robolectric loads;
#  3. the Robolectric test config names the manifest, the resource apk and the assets.
set -euo pipefail
target="$1"
framework="$2"
base="$(cd "$(dirname "$0")" && pwd)"

unpack_aars() {
  local from="$1" to="$2"
  mkdir -p "$to"
  [ -d "$from" ] || return 0
  for aar in "$from"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d "$to/$name" ] || unzip -qo "$aar" -d "$to/$name"
  done
}
unpack_aars "$target/aar-files" "$target/aar"
unpack_aars "$target/aar-test-files" "$target/aar-test"

unpack_classes() {
  local from="$1" to="$2"
  mkdir -p "$to"
  [ -d "$from" ] || return 0
  for jar in "$from"/*/classes.jar "$from"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    stamp="$to/.unpacked-$(echo "$jar" | md5sum | cut -c1-12)"
    [ -f "$stamp" ] && continue
    (cd "$to" && unzip -qo "$jar") && touch "$stamp"
  done
}
unpack_classes "$target/aar" "$target/classes"
unpack_classes "$target/aar-test" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
  # AndroidX archives (pulled in by Firebase) bring classes only: their resources
  # repeat the support library's under the same names.
  case "$(basename "$dir")" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/generated-test-resources/com/android/tools"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.fentalor.iconosquare
PROPS
