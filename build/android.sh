#!/usr/bin/env bash
# Android build step for Maven (generate-sources): unpacks the AARs that Maven copied to target/aars
# (classes to target/classes, test-only ones to target/test-classes), makes R and the resource apk
# with Debian's aapt, writes Robolectric's test_config.properties, and makes the stand-in server's
# self-signed TLS key and the truststore the tests use.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    # androidx.coordinatorlayout's R is committed in src/main/java.
    [ "$pkg" = androidx.coordinatorlayout ] || pkgs+=("$pkg")
  fi
done
for a in "$t"/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$a")" ] && continue
  d=$t/aar/test-$(basename "$a" .aar)
  unzip -q -o "$a" classes.jar -d "$d" 2>/dev/null && unzip -q -o "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*' 2>/dev/null
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$t/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixvevo.mae.flipster.readerapp
CONF
if [ ! -f "$t/stub-truststore.p12" ]; then
  san=dns:localhost
  for h in $(awk '!/^#/{for(i=2;i<=NF;i++)print $i}' stubs/hosts); do san=$san,dns:$h; done
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" \
    -keystore "$t/stub-keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$t/stub-keystore.p12" -storepass changeit -file "$t/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$t/stub.cer" \
    -keystore "$t/stub-truststore.p12" -storetype PKCS12 -storepass changeit
fi
