#!/usr/bin/env bash
# The Android half of the build, which Maven has no plugin for.
#   unpack AAR_FILES AARS CLASSES: unpacks each AAR that Maven copied into AARS, its classes.jar and
#     libs/*.jar into CLASSES (a class path folder), and mends the library res that aapt v1 rejects.
#   link TOP TARGET: runs aapt over the app's res and the libraries' res for R (the app's, its other
#     packages', and each library's) and the resource apk that Robolectric reads.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.zenrania.changers.allianz
# Packages whose R the sources name get a full copy each; every other library's R extends the app's.
source_packages=com.zenrania.changers:com.zenrania.commonclient:androidx.appcompat:com.google.android.material:androidx.preference:com.couchbase.lite

unpack() {
  local files=$1 aars=$2 classes=$3
  [ -f "$aars/.unpacked" ] && return
  rm -rf "$aars"
  mkdir -p "$aars" "$classes"
  for aar in "$files"/*/*.aar; do
    [ -f "$aar" ] || continue
    local dir=$aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF'
    done
    case "$(basename "$dir")" in
      support-*-26.*) rm -rf "$dir/res" ;;   # the old support res clashes with androidx.core's attrs
    esac
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
  done
  touch "$aars/.unpacked"
}

link() {
  local top=$1 target=$2
  local aars=$top/tools/android-libraries/target/aars rdir=$target/generated-sources/r
  local res_args=(-S "$top/src/main/res")
  [ -d "$top/src/main/assets" ] && res_args+=(-A "$top/src/main/assets")
  for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  done
  rm -rf "$rdir"
  mkdir -p "$rdir"
  aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
    -M "$top/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
    --extra-packages "$source_packages" -J "$rdir" -F "$target/resources.ap_"

  local app_r=$rdir/${app_package//.//}/R.java
  find "$rdir" -name R.java -exec sed -i -e '/@Deprecated/d' {} +
  sed -i -e 's/public static final class /public static class /' "$app_r"
  local types
  types=$(grep -o 'public static class [a-z]*' "$app_r" | awk '{print $4}')
  for dir in "$aars"/*/; do
    [ -s "$dir/R.txt" ] || continue
    local package
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    local out=$rdir/${package//.//}/R.java
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    {
      echo "package $package;"
      echo "public final class R {"
      for type in $types; do
        echo "  public static final class $type extends $app_package.R.$type {}"
      done
      echo "}"
    } > "$out"
  done
}

"$@"
