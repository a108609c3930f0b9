#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): Debian's aapt links src/main/res and the unpacked
# AARs' res against framework-res into one resource APK and the R classes of the app, its extra
# packages and each library; the AARs' classes go to target/classes; Robolectric finds the APK and
# the manifest through com/android/tools/test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
pkgs=(com.zalderel.android com.qq.e)
for aar in "$target"/aars/*.aar; do
  d=${aar%.aar}/
  if [ ! -d "$d" ]; then unzip -qo "$aar" -d "$d"; fi
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'; fi
  done
  if [ -d "${d}res" ]; then res+=(-S "${d}res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ -d "${d}res" ]; then pkgs+=("$pkg"); fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.chaonengshengdian.com
PROPS
