#!/bin/bash
# Maven puts no AAR on a class path: unzip each one's jars into target/classes, then link the app's
# and the libraries' resources with Debian's aapt into R classes and the apk Robolectric reads.
set -e
T=target
rm -rf $T/aar-x && mkdir -p $T/classes $T/generated-sources/r $T/app
res=() pkgs=()
for a in $T/aars/*.aar; do
    d=$T/aar-x/$(basename $a .aar)
    mkdir -p $d && unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
    if [ -d $d/res ]; then
        # aapt v1 rejects <id name="x"/> in values
        find $d/res -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S $d/res)
    fi
    pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages $(IFS=:; echo "${pkgs[*]}") -J $T/generated-sources/r -F $T/app/resources.ap_
