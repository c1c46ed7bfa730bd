#!/bin/bash
# Builds the IDE if needed and starts Eclipse with the cynebex plug-in (Linux gtk, uses $DISPLAY).
# usage: ./start.sh [workspace-dir]
cd "$(dirname "$0")"
INST=cynebex.product/target/products/cynebex.ide/linux/gtk/$(uname -m)/cynebex-ide
[ -d "$INST" ] || mvn -f releng/pom.xml verify -DskipTests || exit 1
# the AS/400 stand-in, where Tools looks for jt400.jar
cp stubs/jt400/target/jt400.jar "$INST/plugins/jt400.jar"
exec java -Xmx2g -jar "$INST"/plugins/org.eclipse.equinox.launcher_*.jar \
  -data "${1:-$HOME/cynebex-workspace}" -perspective org.eclipse.jdt.ui.JavaPerspective -consoleLog
