#!/usr/bin/env bash
# Puts the AARs' classes on the class path and turns the app's and the AARs' resources into R
# and the resource APK that Robolectric loads (Debian's aapt v1 against the API 29 framework).
set -euo pipefail
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
res_args=(); pkgs=()
unpack() { # aar, classes dir
  local aar=$1 out=$T/aar/$(basename "$1" .aar)
  if [ ! -f "$out/.done" ]; then
    rm -rf "$out"; mkdir -p "$out"; unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$2" 
    for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" ; done
    if [ -d "$out/res" ]; then
      # aapt v1 spellings: <id name=".."/> and format= on android: attrs inside declare-styleable
      find "$out/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
      # aapt v1 has no forward @id references (PictureSelector's layouts): declare its ids up front
      case $out in *pictureselector*)
        grep -rhoE '@\+id/[A-Za-z0-9_]+' "$out/res" | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#' |
          { echo '<resources>'; cat; echo '</resources>'; } > "$out/res/values/zz_gen_ids.xml" ;;
      esac
    fi
    touch "$out/.done"
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done
mkdir -p src/main/assets
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -J $T/generated-sources/r -F $T/resources.ap_
