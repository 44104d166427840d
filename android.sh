# Unpacks the AARs (classes into target/classes, res for aapt) and runs Debian's aapt: R.java for the app,
# com.beldarix and each library, and the resource table Robolectric reads. AARs are unpacked once.
set -e
t=target; mkdir -p $t/aar $t/classes $t/generated-sources/r
exec 9>$t/.android.lock; flock 9
res=(); pk=()
for a in $t/aars/*.aar; do n=$(basename $a .aar)
  if [ ! -f $t/aar/$n/.done ] || [ $a -nt $t/aar/$n/.done ]; then
    rm -rf $t/aar/$n; mkdir -p $t/aar/$n; unzip -qo $a -d $t/aar/$n
    [ -f $t/aar/$n/classes.jar ] && unzip -qo $t/aar/$n/classes.jar -d $t/classes; rm -rf $t/classes/META-INF
    [ -d $t/aar/$n/res ] && find $t/aar/$n/res -name "*.xml" -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' -e '/android:lStar/d' {} +
    touch $t/aar/$n/.done
  fi
  if [ -d $t/aar/$n/res ] && [ -n "$(ls $t/aar/$n/res)" ]; then res+=(-S $t/aar/$n/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/$n/AndroidManifest.xml)); fi
done
extra=$(IFS=:; echo "${pk[*]}")
r=$(mktemp -d $t/r.XXXX)
aapt package -f -m --auto-add-overlay -J $r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" --extra-packages "$extra:com.beldarix" -I /usr/share/android-framework-res/framework-res.apk -F $r/resources.ap_
# the AAR resources lost android:lStar (aapt 1 does not know it): its styleable index reads the app's lStar
grep -rl 'ColorStateListItem_lStar = ' $r --include=R.java | xargs -r sed -i 's|^\(\s*public static final int ColorStateListItem_lStar = \([0-9]*\);\)|\1 public static final int ColorStateListItem_android_lStar = \2;|'
mv $r/resources.ap_ $t/resources.ap_; cp -r $r/. $t/generated-sources/r/; rm -rf $r
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=net.quaritor.hub\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
