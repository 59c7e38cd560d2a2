#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the androidx AARs that target/aar holds, puts
# their classes on the class path, makes R and target/resources.ap_ with Debian's aapt, writes the
# file through which Robolectric finds them, and makes the stand-ins' certificate and hosts file.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x
mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res=()
pkgs=()
for aar in aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    d=$PWD/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$OLDPWD/$aar")
    out=classes
    [ "$scope" = test ] && out=test-classes
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
    [ "$scope" = test ] && continue
    if [ -d "$d/res" ]; then
        # Debian's aapt takes ids only as <item type="id" .../>
        find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties

# The update server stand-in answers as downloads.vendor.example on this machine (see README).
echo "127.0.0.1 localhost downloads.vendor.example" > hosts
if [ ! -f standin-trust.p12 ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=downloads.vendor.example \
        -ext SAN=dns:downloads.vendor.example -keystore standin.p12 -storetype PKCS12 -storepass standin -keypass standin
    keytool -exportcert -alias standin -keystore standin.p12 -storepass standin -file standin.cer
    keytool -importcert -noprompt -alias standin -file standin.cer -keystore standin-trust.p12 -storetype PKCS12 -storepass standin
fi
