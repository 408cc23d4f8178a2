#!/usr/bin/env bash
# The resource step of the Maven build (generate-sources): unpacks each AAR dependency onto the
# classpath (arouter-api jetified first), then has Debian's aapt write R for the app and for every
# package that imports one, with one set of ids, and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
APP=com.ralvaro.video
mkdir -p $T/aar $T/classes/com/android/tools $T/tmp

for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    [ -d "$dir" ] && continue
    rm -f $T/resources.ap_
    if [[ $name == arouter-api-* ]]; then
        # Built on the old support library: rewrite it to androidx.
        cat > $T/Jetify.java <<'JAVA'
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;
public class Jetify {
    public static void main(String[] args) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false, false);
    }
}
JAVA
        java -cp "$T/jetifier/*" $T/Jetify.java "$aar" $T/$name-jetified.aar
        aar=$T/$name-jetified.aar
    fi
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ]; then
        # What aapt v1 rejects: <id name=…/>, format= on android: attrs, @id/ before its @+id/.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's/<id name="([^"]*)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
done

stamp=$T/resources.ap_
# aapt and the javac run over its R classes take long: skip them when no resource changed.
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $stamp)" ]; then
    exit 0
fi

packages=com.ralvaro.splash:com.ralvaro.tiktokvideo:com.ralvaro.personal:com.ralvaro.commentlib:com.ralvaro.advertisement:com.ralvaro.common:com.ralvaro.updatelib
resources="-S src/main/res -S $T/aar/appcompat-1*/res -S $T/aar/material-*/res"
for dir in $T/aar/*; do
    [ -d "$dir/res" ] && case $dir in */appcompat-1*|*/material-*) ;; *) resources="$resources -S $dir/res" ;; esac
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $resources \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$packages" -F $stamp

cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$stamp
android_custom_package=$APP
PROPS
