#!/usr/bin/env bash
# Lays the sources that are in the build into OUT as symbolic links: every .java/.kt file
# under the given roots, less the files the pom's exclusion list names (one path or glob a
# line, relative to its root). Kotlin and javac both compile OUT.
# Usage: stage-sources.sh OUT EXCLUDES ROOT...
set -euo pipefail
out=$1 excludes=$2; shift 2
rm -rf "$out"; mkdir -p "$out"
mapfile -t pats < <(printf '%s\n' "$excludes" | sed -e 's/^[[:space:]]*//' -e 's/[[:space:]]*$//' | grep -v '^$' || true)
n=0 x=0
for root in "$@"; do
  [ -d "$root" ] || continue
  while IFS= read -r f; do
    rel=${f#"$root"/}
    skip=
    for p in "${pats[@]}"; do
      # shellcheck disable=SC2053
      if [[ $rel == $p ]]; then skip=1; break; fi
    done
    if [ -n "$skip" ]; then x=$((x + 1)); continue; fi
    mkdir -p "$out/$(dirname "$rel")"
    ln -sf "$f" "$out/$rel"
    n=$((n + 1))
  done < <(cd "$root" && find "$(pwd)" -type f \( -name '*.java' -o -name '*.kt' \) | LC_ALL=C sort)
done
echo "sources: $n in the build, $x excluded"
