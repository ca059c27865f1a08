#!/bin/sh
# Packs this module's resources into target/resources.ap_ with aapt, keeping the ids that its R.java gives.
set -e
fw=/usr/share/android-framework-res/framework-res.apk
r=$(find src/main/java -name R.java)
rm -rf target/res target/r && mkdir -p target/r && cp -r src/main/res target/res && mkdir -p target/res/values
aapt package -f -M src/main/AndroidManifest.xml -S target/res -I $fw -J target/r
ids() { awk '/static final class/ { t = $5 } t != "styleable" && /static final int [A-Za-z0-9_]+=0x/ { split($5, a, /[=;]/); print t, a[1], a[2] }' "$1"; }
ids "$(find target/r -name R.java)" | cut -d' ' -f1,2 > target/r/have
{ echo '<resources>'
  ids "$r" | awk 'NR == FNR { have[$0]; next } ($1 " " $2) in have {
    if ($1 == "id") printf "<item type=\"id\" name=\"%s\"/>", $2
    printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' target/r/have -
  echo '</resources>'; } > target/res/values/public.xml
assets=; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -M src/main/AndroidManifest.xml -S target/res $assets -I $fw -F target/resources.ap_
