#!/bin/sh
# Builds the stand-in decoder library: stubs/dqr/build.sh <output .so path>
set -e
[ $# -eq 1 ] || { echo "usage: $0 <output .so path>" >&2; exit 2; }
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$(dirname "$1")"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$1" "$(dirname "$0")/dqr.c"
