#!/usr/bin/env bash
# Puts the unpacked AARs' classes beside the project's and compiles every resource with
# Debian's aapt: R for the app and for each library package, the resource APK, and the
# test_config.properties that Robolectric reads. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target aars=$PWD/target/aars framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

packages=() resdirs=()
for file in "$aars"/*.aar; do
    aar=${file%.aar}/
    [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
    out=$target/classes
    [[ $aar == */monitor/ ]] && out=$target/test-classes
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$out"; fi
    done
    if [ -d "$aar"res ]; then
        # aapt v1 does not know the <id name=".."/> short form
        { grep -rl '<id name=' "$aar"res || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
        resdirs+=(-S "$aar"res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

# $1: the resource APK; the rest: resource folders that overlay src/main/res
link() {
    local apk=$1; shift
    local own=()
    for res in "$@" src/main/res stubs/res; do if [ -d "$res" ]; then own+=(-S "$res"); fi; done
    local assets=()
    [ -d src/main/assets ] && assets=(-A src/main/assets)
    aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
        -I "$framework" "${own[@]}" "${resdirs[@]}" "${assets[@]}" --extra-packages "$extra" \
        -J "$target/generated-sources/r" -F "$apk"
}
link "$target/resources.ap_"
link "$target/test-resources.ap_" src/test/res

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/test-resources.ap_
android_custom_package=de.alratia.fuellocator
PROPS
