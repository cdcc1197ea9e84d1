#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts the unpacked AARs' classes on the class path,
# links the resources with Debian's aapt (R.java for the app and every library package) and
# compiles the AIDL interfaces with Debian's aidl.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/generated-sources/aidl"
res=() pkgs=com.calvonex.frame.tileview
for f in "$T"/aars/*.aar; do
    aar=${f%.aar}/
    [ -d "$aar" ] || unzip -qo "$f" -d "$aar"
done
for aar in "$T"/aars/*/; do
    [ -f "$T/classes/.aars" ] ||
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -s "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d "$T/classes" 2>/dev/null || true; fi
    done
    if [ -d "$aar"res ]; then res+=(-S "${aar}res"); fi
    pkg=$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)
    case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs="$pkgs:$pkg" ;; esac
done
touch "$T/classes/.aars"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
for f in $(find src/main/aidl -name '*.aidl' 2>/dev/null); do
    if ! grep -q '^parcelable' "$f"; then aidl -Isrc/main/aidl -o"$T/generated-sources/aidl" "$f"; fi
done
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_resource_apk=$PWD/$T/resources.ap_
PROPS
