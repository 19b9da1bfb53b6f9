#!/bin/bash
# Compiles the whole source tree (every file of src/main/java but the kept.out list of pom.xml),
# Kotlin, then Java, with every error shown, and prints the count of errors per file.
# usage: tools/whole-tree.sh [build-dir]   (default target-whole; a separate dir leaves target/ alone)
# Kotlin errors stop Maven's compile; javac then runs here anyway, over the Kotlin classes that exist.
set -uo pipefail
cd "$(dirname "$0")/.."
BD=$(realpath -m "${1:-target-whole}")
LOG="$BD/whole-tree.log"
mkdir -p "$BD"
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx3g}"
# Kotlin (and aapt, the AARs and R) through Maven, with no file left out; javac is run below instead
mvn -B -Dbuild.dir="$BD" -Dnot.yet.in.build= -Dmaven.main.skip=true compile > "$LOG.kotlin" 2>&1
mvn -B -q -Dbuild.dir="$BD" -Dnot.yet.in.build= dependency:build-classpath -Dmdep.outputFile="$BD/cp.txt" > /dev/null 2>&1
find "$BD/build-src" "$BD/generated-sources/r" stubs/java -name '*.java' > "$BD/java-files.txt"
rm -rf "$BD/wt-classes"; mkdir -p "$BD/wt-classes"
javac -J-Xmx3g -nowarn -proc:none -encoding UTF-8 --release 17 -Xmaxerrs 100000 -d "$BD/wt-classes" \
  -cp "$BD/classes:$(cat "$BD/cp.txt")" @"$BD/java-files.txt" > "$LOG.java" 2>&1
grep -E '^\[ERROR\] file://' "$LOG.kotlin" | sed -E 's#^\[ERROR\] file://##' | sort -u > "$LOG"
grep -E '^/.*\.java:[0-9]+: error:' "$LOG.java" >> "$LOG"
sed -E "s#^$BD/build-src/##; s#^$BD/##" "$LOG" | sed -E 's#(\.(kt|java)):.*#\1#' | sort | uniq -c | sort -rn
echo "Kotlin errors: $(grep -c '\.kt:' "$LOG")   Java errors: $(grep -cE '^/.*\.java:[0-9]+: error:' "$LOG.java")"
echo "Full messages: $LOG.kotlin (Kotlin), $LOG.java (Java)"
