#!/usr/bin/env bash
# Build step (Maven runs it in generate-sources): unpacks the AARs into target/aars, puts their classes into
# target/classes (test-scoped ones into target/test-classes), makes R and the resource apk with Debian's aapt,
# and writes the config through which Robolectric finds the app's resources and manifest.
set -euo pipefail
T=$1
ROOT=$(pwd)
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
for f in "$T"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    src=$f
    [ -f "$T/jetified/$n.aar" ] && src=$T/jetified/$n.aar
    d=$T/aars/$n
    [ -f "$d/.done" ] && continue
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$src" -d "$d"
    # aapt v1 rejects <id name="x"/>
    if [ -d "$d/res" ]; then
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' || true
    fi
    out=$T/classes
    case $n in androidx.test.*) out=$T/test-classes ;; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    touch "$d/.done"
done
res=()
pkgs=()
for d in "$T"/aars/*; do
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=dating.app.flirt.chat.matcher
PROPS
