#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources. Links every file of <src> into <out>, less the files named
# in the pom's left.out list (paths relative to <src>), so that kotlinc and javac see one source set.
# Maven reads "$$" in a property as "$", so names are compared with "$$" folded to "$".
# Usage: sources.sh <src> <out> "<left-out paths, white-space separated>"
set -euo pipefail
src=$1; out=$2; left=${3:-}
rm -rf "$out"; mkdir -p "$out"
declare -A skip=()
for f in $left; do skip[$f]=1; done
(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | while read -r f; do
  k=${f//\$\$/\$}
  if [ -z "${skip[$k]:-}" ]; then mkdir -p "$out/$(dirname "$f")"; ln -s "$src/$f" "$out/$f"; fi
done
