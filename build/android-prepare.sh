#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin has copied the
# AARs into target/aar-files/{main,test}.
#  1. unpacks every AAR into target/aars/<name>/ and explodes its classes.jar (and libs/*.jar)
#     into target/classes (main) or target/test-classes (test-only AARs)
#  2. runs Debian's aapt over src/main/res + every AAR's res/: R.java for the app's R package, the
#     session-room library and each library package (--extra-packages) into
#     target/generated-sources/r, and the resource APK target/resources.ap_ that Robolectric loads.
# Usage: android-prepare.sh <basedir> <build directory>
set -euo pipefail
base=$1
out=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$out/generated-sources/r
# the package that the app's `import ….R;` lines name, and the session-room library's
app_packages=com.vipabc.vipmobile:com.selmelia.sessionroomlibrary

explode() { # <aar-files subdir> <classes dir>
  local aar name dir jar
  mkdir -p "$2"
  for aar in "$out/aar-files/$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$out/aars/$1/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  done
  return 0
}
explode main "$out/classes"
explode test "$out/test-classes"

res_args=(-S "$base/src/main/res")
pkgs=()
for dir in "$out"/aars/main/*/; do
  dir=${dir%/}
  # only libraries with resources get a res dir and an R class
  [ -s "$dir/R.txt" ] || [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

rm -rf "$gen" && mkdir -p "$gen"
extra=$( (printf '%s\n' "${pkgs[@]}"; tr : '\n' <<<"$app_packages") | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"
