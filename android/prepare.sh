#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin): Maven puts no AAR on a class path,
# so this unpacks the AARs that maven-dependency-plugin copied to <build dir>/aar (main ones into
# classes/, test-only ones into test-classes/), makes R with Debian's aapt against
# framework-res.apk, packs the resources and assets into resources.apk there and tells Robolectric
# where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=${1:-target}
rm -rf $t/aar/unpacked $t/generated-sources/r $t/merged-assets
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/merged-assets $t/aar/unpacked
[ -d src/main/assets ] && cp -r src/main/assets/. $t/merged-assets/

res_args=()
packages=()
for aar in $t/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/unpacked/$name
    unzip -qo "$aar" -d "$dir"
    out=$t/test-classes
    [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    [ "$out" = "$t/classes" ] || continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/merged-assets/
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A $t/merged-assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.apk

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.apk
android_custom_package=com.bravatix.bravatix
PROPS
