#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): Maven leaves AARs off the class paths, so this unpacks the AARs
# it copied to <build>/aars, puts their classes in <build>/classes, where javac and the tests see them, and makes
# R (the app's and that of each library whose code reads its own R) and the packaged resources with Debian's aapt.
# androidx.cardview is left out: its R.java is part of the sources.
set -euo pipefail
out=$1 framework=$2
top=$(cd "$(dirname "$0")" && pwd)
res=(-S "$top/src/main/res")
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
for aar in "$out"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/.unpacked" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$dir/classes.jar")
    touch "$dir/.unpacked"
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.media:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.google.android.exoplayer2.ui:com.google.android.material
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=live.onlyp.snxtst
CONF
