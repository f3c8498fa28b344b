#!/bin/bash
# Unpacks the AARs and the apklib that maven-dependency-plugin copied to target/aar, puts their classes
# in target/classes, and runs Debian's aapt over our resources and theirs: the R classes in
# target/generated-sources/r and the compiled resources in target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/apklib $T/generated-sources/r
mkdir -p $T/aar-x $T/apklib $T/classes $T/generated-sources/r
res=() pkgs=(com.calteren.wamiAPP)
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
unzip -qo $T/aar/library.apklib -d $T/apklib
# IcsLinearLayout does not compile against API 35, and the tab indicators that use it are unused
rm $T/apklib/src/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
res+=(-S $T/apklib/res)
pkgs+=(com.viewpagerindicator)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# the first commit holds its own copy of the Manifest class
rm -f $T/generated-sources/r/com/calteren/mylaquila/Manifest.java
