#!/usr/bin/env bash
# Android steps Maven has no plugin for (called by exec-maven-plugin):
#   android-build.sh classes AAR_DIR OUT_DIR   unpacks each AAR's classes.jar and libs/*.jar into OUT_DIR
#   android-build.sh res MODULE_DIR AAR_DIR GEN_DIR APK
#       links MODULE_DIR/src/main/res with the resources of the support, Facebook and Play Services AARs
#       into APK (what Robolectric loads) and writes R.java for the app and each of those AARs into GEN_DIR.
set -euo pipefail
step=$1; shift
case "$step" in
classes)
  aars=$1 out=$2
  mkdir -p "$out"
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]   # 11: nothing to leave out
    done
  done
  ;;
res)
  module=$1 aars=$2 gen=$3 apk=$4
  args=() packages=()
  for dir in "$aars"/*/; do
    name=$(basename "$dir")
    case "$name" in androidx.*) continue ;; esac   # the Play Services' AndroidX needs none of its resources here
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  done
  mkdir -p "$gen"
  assets=()
  [ -d "$module/src/main/assets" ] && assets=(-A "$module/src/main/assets")
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$module/src/main/AndroidManifest.xml" -S "$module/src/main/res" "${args[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk"
  ;;
esac
