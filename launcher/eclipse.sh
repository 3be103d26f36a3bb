#!/bin/sh
# Starts the Eclipse 4.31 IDE workbench assembled from Maven Central (after shared/eclipse-recipe/) with the
# trace plug-in and the stand-ins of stubs/. DISPLAY must point at an X server (xvfb-run where there is none).
#   launcher/eclipse.sh [-data <workspace>] [-application <id> <its arguments>]
# With no -application it starts org.eclipse.ui.ide.workbench; the headless decoder is
#   launcher/eclipse.sh -application org.talvevan.ide.tools.trace.headless -t <trace> -e <elf> -od <objdump>
# TRACE_CAPTURE=<trace file> is the trace the stand-in board (stubs/) records while a started trace runs.
# TRACE_BOARD=bundle makes it a board with a trace bundle instead of the ATB2AXI module.
# Build first with: mvn -B install -DskipTests
set -e
L=$(cd "$(dirname "$0")" && pwd)
T=$L/target
[ -d "$T/m2-jars" ] || { echo "run 'mvn -B install -DskipTests' first" >&2; exit 2; }
rm -rf "$T/plugins" "$T/configuration"
python3 "$L/fixup.py" "$T/m2-jars" "$T/plugins" > "$T/fixup.log"
B=""
for j in "$T"/plugins/*.jar; do
  case "$(basename "$j")" in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue;;
    org.apache.felix.scr_*) s="@1:start";;
    org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) s="@2:start";;
    org.eclipse.core.runtime_*) s="@start";;
    *) s="";;
  esac
  B="$B${B:+,}reference:file:$j$s"
done
mkdir -p "$T/configuration"
cat > "$T/configuration/config.ini" <<EOC
osgi.framework=file:$(ls "$T"/plugins/org.eclipse.osgi_*.jar)
osgi.bundles=$B
osgi.bundles.defaultStartLevel=4
osgi.configuration.cascaded=false
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
osgi.checkConfiguration=true
EOC
WS=$HOME/trace-workspace
if [ "$1" = "-data" ]; then WS=$2; shift 2; fi
exec java -Xmx2g ${TRACE_CAPTURE:+"-Dtrace.capture=$TRACE_CAPTURE"} ${TRACE_BOARD:+"-Dtrace.board=$TRACE_BOARD"} -jar "$T"/plugins/org.eclipse.equinox.launcher_*.jar -configuration "file:$T/configuration/" \
  -clean -data "$WS" -nosplash "$@"
