#!/usr/bin/env bash
# Starts the example host app under Robolectric: bash example/run.sh type=0 url=content.m3u8 ads=ads-vod.json
cd "$(dirname "$0")/.."
mvn -q test -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false "-Dexample.args=$*"
