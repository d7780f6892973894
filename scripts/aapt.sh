#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars
# (classes into the class output folders) and compiles the app's, the stubs' and the AARs'
# resources with Debian's aapt into R classes and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
stamp=$T/aapt/.stamp
if [ -f "$stamp" ] && [ -z "$(find src/main/res stubs/res src/main/AndroidManifest.xml $T/aars -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf $T/aar $T/aapt && mkdir -p $T/aar $T/aapt/assets $T/generated-sources/r $T/classes $T/test-classes
res=(-S src/main/res -S stubs/res) pkgs=(com.viterbi.common com.example.videoedit)
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$out"
    done
    [ $scope = test ] && continue
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/aapt/assets/
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # AAR resources are written for aapt2: rewrite the few forms aapt v1 rejects.
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
        s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g;
        s#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr $1#g;
        s#<string name="([^"]*)">((?:(?!</string>).)*%[sd](?:(?!</string>).)*%[sd](?:(?!</string>).)*)</string>#<string name="$1" formatted="false">$2</string>#gs' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res+=(-S "$d/res")
    fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${res[@]}" \
  -A $T/aapt/assets -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F $T/aapt/resources.ap_
touch "$stamp"
