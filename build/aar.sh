#!/bin/bash
# generate-sources: explode the AARs named in target/aars.txt (dependency:list), put their classes on the
# classpath, then build R.java + resources.ap_ with one aapt run and write Robolectric's test_config.properties.
set -euo pipefail
PKG=com.telbeza.Lonestar.fmemerg
T=$PWD/target R=$T/generated-sources/r AP=$T/resources.ap_
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$R"

res=() pkgs=()
while read -r line; do
  line=${line%% -- *}; f=/${line#*:/}                      # absolute path is the last field
  [[ $line == *:aar:* && -f $f ]] || continue
  scope=$(cut -d: -f5 <<<"${line// /}"); a=$(basename "$f" .aar); d=$T/aars/$a
  dest=$T/classes; [[ $scope == test ]] && dest=$T/test-classes
  if [[ ! -f $d/.done || $f -nt $d/.done ]]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [[ -f $j ]]; then unzip -qo "$j" -d "$dest"; fi
    done
    if [[ -d $d/res ]]; then
      # aapt v1 does not know these newer forms (exploded copies only)
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
      # ids used before their @+id (material's layouts): let the reference create them
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  [[ $scope == test ]] && continue
  [[ -d $d/res ]] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [[ -n $p && $p != "$PKG" ]] && pkgs+=("$p")
done < "$T/aars.txt"
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# R only for the library packages whose R is used (each R.java holds every merged resource)
used=$( { grep -rhoa '[A-Za-z0-9_/]*/R\$' "$T/classes" "$T/test-classes" || true
          grep -rhoE '[a-z][a-z0-9_]*(\.[a-z0-9_]+)+\.R\b' src 2>/dev/null | tr . / | sed 's/$/$/' || true; } | sort -u)
extra=()
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  grep -q "${p//.//}/R"'\$$' <<<"$used" && extra+=("$p")
done

cmd=(aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml
     -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}")
[[ -d src/main/assets ]] && cmd+=(-A src/main/assets)
cmd+=(--custom-package "$PKG")
((${#extra[@]})) && cmd+=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
cmd+=(-J "$R" -F "$AP")

# re-run aapt only when its command or an input changed
if [[ ! -f $AP || "${cmd[*]}" != "$(cat "$T/aapt.cmd" 2>/dev/null)" ]] ||
   [[ -n $(find src/main/AndroidManifest.xml src/main/res src/main/assets "$0" -newer "$AP" 2>/dev/null | head -1) ]]; then
  rm -rf "$R" "$AP"; mkdir -p "$R"
  "${cmd[@]}"
  echo "${cmd[*]}" > "$T/aapt.cmd"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$AP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
EOF
