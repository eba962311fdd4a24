#!/bin/bash
# Makes the small test media in this folder (run once; the results are committed).
# Needs ffmpeg (apt-get install -y ffmpeg). H.264 + AAC in MPEG-TS HLS, 10 s segments.
set -euo pipefail
cd "$(dirname "$0")"
rm -f *.ts *.m3u8 *.png
V="-c:v libx264 -profile:v baseline -preset veryfast -g 50 -keyint_min 50 -sc_threshold 0 -pix_fmt yuv420p"
A="-c:a aac -b:a 16k -ac 1 -ar 22050"
H="-f hls -hls_time 10 -hls_list_size 0 -hls_playlist_type vod"
# hls: name, seconds, video source, tone Hz, size, video kbit/s
hls() {
  ffmpeg -v error -y -f lavfi -i "$3" -f lavfi -i "sine=frequency=$4:sample_rate=22050" -t "$2" \
    $V -s "$5" -r 25 -b:v "$6k" -maxrate "$6k" -bufsize "$((2 * $6))k" $A $H \
    -hls_segment_filename "$1%d.ts" "$1.m3u8"
}
hls content 30 "testsrc=size=160x90:rate=25" 440 160x90 40
hls low 30 "testsrc=size=160x90:rate=25" 440 96x54 16
hls ad1_ 10 "color=c=red:size=160x90:rate=25" 880 160x90 16
hls ad2_ 10 "color=c=blue:size=160x90:rate=25" 660 160x90 16
mv ad1_.m3u8 ad1.m3u8; mv ad2_.m3u8 ad2.m3u8
cat > master.m3u8 <<'M'
#EXTM3U
#EXT-X-VERSION:3
#EXT-X-STREAM-INF:BANDWIDTH=100000,RESOLUTION=160x90,CODECS="avc1.42c00b,mp4a.40.2"
content.m3u8
#EXT-X-STREAM-INF:BANDWIDTH=70000,RESOLUTION=96x54,CODECS="avc1.42c00a,mp4a.40.2"
low.m3u8
M
# live: no ENDLIST, the content segments again
cat > live.m3u8 <<'M'
#EXTM3U
#EXT-X-VERSION:3
#EXT-X-TARGETDURATION:10
#EXT-X-MEDIA-SEQUENCE:0
#EXTINF:10.000000,
content0.ts
#EXTINF:10.000000,
content1.ts
#EXTINF:10.000000,
content2.ts
M
ffmpeg -v error -y -f lavfi -i "color=c=green:size=64x36" -frames:v 1 image1.png
ffmpeg -v error -y -f lavfi -i "color=c=yellow:size=64x36" -frames:v 1 image2.png
