#!/bin/bash
# Links the app's, Capacitor's ($1) and the AARs' resources for Robolectric; unpacks the AARs' classes.
set -e
cd target
res=(-S ../src/main/res -S "$1/res")
mkdir -p classes/com/android/tools generated-sources/r
for aar in aar/*.aar; do
  unzip -qo $aar -d ${aar%.aar} && aar=${aar%.aar}
  [ -f $aar/classes.jar ] && unzip -qo $aar/classes.jar -d classes
  [ -d $aar/res ] || continue
  # aapt 1 takes ids only as items.
  grep -rl '<id name=' $aar/res | xargs -r sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g'
  res+=(-S $aar/res)
  [ -s $aar/R.txt ] && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/AndroidManifest.xml)
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" -A "$1/assets" -I android-all.jar \
  -F app.ap_ -m -J generated-sources/r --custom-package com.getcapacitor.android --extra-packages ${packages#:}
echo -e "android_resource_apk=$PWD/app.ap_\nandroid_merged_manifest=$(realpath ../src/main/AndroidManifest.xml)" \
  > classes/com/android/tools/test_config.properties
