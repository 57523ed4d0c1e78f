#!/bin/bash
# Unpacks the AARs and the viewpagerindicator apklib, runs Debian's aapt to make R and the resource apk,
# and tells Robolectric where they are. Run by Maven at generate-sources (see pom.xml).
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""; PKGS=""
for aar in $T/aar/*.aar; do
	d=$T/aar-unpacked/$(basename "$aar" .aar)
	[ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; }
	[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		RES="$RES -S $d/res"
		PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
	fi
done
VPI=$T/apklib/viewpagerindicator
if [ ! -d $VPI ]; then
	mkdir -p $VPI
	unzip -q -o $T/aar/com.viewpagerindicator.library-2.4.1.apklib -d $VPI 'res/*' \
		src/com/viewpagerindicator/CirclePageIndicator.java src/com/viewpagerindicator/PageIndicator.java
fi
RES="$RES -S $VPI/res"; PKGS="$PKGS:com.viewpagerindicator"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
	--extra-packages "${PKGS#:}"
# the app's sources hold their own Manifest class
rm -f $T/generated-sources/r/com/quaterel/cliniconcloud/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quaterel.cliniconcloud
PROPS
