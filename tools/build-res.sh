#!/bin/sh
# Build target/app.ap_ with Debian's aapt so that every resource gets the id the committed R.java gives it,
# and write the test_config.properties that points Robolectric at it.
# usage: tools/build-res.sh BASEDIR (the app has no assets: an empty folder stands for them)
set -eu
B=$(cd "${1:-.}" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
M=$B/src/main/AndroidManifest.xml
RJ=$B/src/main/java/de/ixvavan/drillclocklite/R.java
T=$B/target/res-build
A=$T/assets
rm -rf "$T"; mkdir -p "$T/pass1" "$T/gen" "$T/res" "$A"
# pass 1: which resources exist (aapt numbers them itself here)
aapt package -f -M "$M" -S "$B/src/main/res" -I "$FW" -J "$T/pass1"
# pass 2: same res plus a generated public.xml pinning the committed numbers
cp -r "$B/src/main/res/." "$T/res/"
awk -f "$B/tools/public-from-r.awk" "$T/pass1/R.java" "$RJ" > "$T/res/values/zz_generated_public.xml"
aapt package -f -M "$M" -S "$T/res" -A "$A" -I "$FW" -F "$B/target/app.ap_" -J "$T/gen"
# check: every id aapt wrote is the committed one (catches resources missing from R.java)
norm() { awk '/static final class/{t=$5} match($0,/int +[A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/){s=substr($0,RSTART+3,RLENGTH-3);gsub(/ /,"",s);print t"/"s}' "$1" | sort; }
norm "$T/gen/R.java" > "$T/aapt-ids.txt"; norm "$RJ" > "$T/committed-ids.txt"
BAD=$(comm -23 "$T/aapt-ids.txt" "$T/committed-ids.txt")
if [ -n "$BAD" ]; then echo "aapt ids not in committed R.java:"; echo "$BAD"; exit 1; fi
echo "aapt: $(wc -l < "$T/aapt-ids.txt") resources, all at their R.java ids"
P=$B/target/generated-test-resources/com/android/tools
mkdir -p "$P"
cat > "$P/test_config.properties" <<EOP
android_resource_apk=$B/target/app.ap_
android_merged_manifest=$M
android_merged_assets=$A
android_custom_package=de.ixvavan.drillclocklite
EOP
