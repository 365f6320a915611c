#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven resolved (target/aars.txt), puts their classes where
# javac, kotlinc and surefire see them, links the app's resources with the libraries' ones by Debian's aapt into R
# (kg.yandex.taxiregistration.lib plus each library's package) and target/resources.ap_, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

RES_ARGS=() PACKAGES=()
while IFS=: read -r group artifact type version scope file; do
    [ "$type" = aar ] || continue
    file=${file%% *}
    dir=$T/aar/$group.$artifact
    mkdir -p "$dir"
    unzip -qo "$file" -d "$dir"
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ "$scope" != test ]; then
        # aapt v1 quirks: <id name="x"/> and android: attributes with a format in a declare-styleable.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
        RES_ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] && [ "$scope" != test ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        # androidx.cardview.R ships with the app's sources.
        [ "$pkg" != androidx.cardview ] && PACKAGES+=("$pkg")
    fi
done < <(sed -n 's/^ *//p' $T/aars.txt | grep ':aar:')

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" -J $T/generated-sources/r \
    --custom-package kg.yandex.taxiregistration.lib --extra-packages "$EXTRA" \
    -A src/main/assets -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
