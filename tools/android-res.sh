#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the pom copied into target/aars,
# puts their classes on the classpath, and compiles src/main/res with the AARs' res in one aapt run,
# which writes R for the app, for every library package and for the packages the code reads R through.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-aars/classes $T/test-classes/com/android/tools
unpack() { # $1 = .aar, $2 = classes dir
  local d=$T/aar/$(basename "$1" .aar)
  if [[ ! -f $d/.done ]]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -qq -o "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || true; done
    touch "$d/.done"
  fi
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-aars/classes; done
res=(); pkgs=kr.co.cyvevia.sdk:com.fsn.cauly:android.support.wearable
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # aapt 1 rejects the old support libraries' res: their classes are kept, their res left out.
  [[ $(basename "$a") == support-* || $(basename "$a") == recyclerview-v7-* ]] && continue
  [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]] && res+=(-S "$d/res")
done
assets=(); [[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
# ButterKnife's annotations in the offerwall module read the same ids through R2.
sed 's/public final class R {/public final class R2 {/' $T/generated-sources/r/kr/co/cyvevia/sdk/R.java \
  > $T/generated-sources/r/kr/co/cyvevia/sdk/R2.java
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_merged_assets=$root/src/main/assets
PROPS
