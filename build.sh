#!/bin/sh
# Puts ivy.xml's libraries in target/classes; compiles the resources with aapt.
set -e
t=target
mkdir -p $t/classes/com/android/tools $t/gen $t/aar
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -cachepath $t/cp >$t/ivy.log
for f in $(tr : ' ' <$t/cp); do
  a=$t/aar/$(basename $f)
  case $f in *.aar) unzip -qo $f -d $a; f=$a/classes.jar;; esac
  [ ! -f $f ] || unzip -qo $f -d $t/classes
  if [ -d $a/res ]; then
    sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' $a/res/values/values.xml 2>/dev/null || true
    res="$res -S $a/res" pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/app.apk --extra-packages ${pkgs#:}
rm $t/gen/com/example/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
echo android_resource_apk=$PWD/$t/app.apk >$t/classes/com/android/tools/test_config.properties
