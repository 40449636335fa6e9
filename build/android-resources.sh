#!/usr/bin/env bash
# Does for this Maven build what the Android build tools would: unpacks the AARs that Maven copied to
# target/aar, puts their classes in target/classes, and has Debian's aapt make R (for the app and every
# library package) and the resource apk that Robolectric reads (see test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf $out/aar-unpacked $out/r
mkdir -p $out/classes $out/r $out/aar-unpacked
res=() packages=()
for aar in $out/aar/*.aar; do
    dir=$out/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d $out/classes
    [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $out/r -F $out/resources.ap_
javac -nowarn -d $out/classes $(find $out/r -name R.java)
