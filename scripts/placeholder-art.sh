#!/usr/bin/env bash
# Makes the placeholder images of controls that carry a word, each a solid block with its word,
# with ImageMagick and the CJK font of Debian's fonts-droid-fallback
# (apt-get install imagemagick fonts-droid-fallback). The images are committed; the build does not
# run this.
set -euo pipefail
cd "$(dirname "$0")/../src/main/res/drawable"
font=/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf
# file, size, background, text colour, word
art() {
  /usr/bin/convert -size "$2" "xc:$3" -font "$font" -fill "$4" -pointsize 22 -gravity center -annotate 0 "$5" -strip "$1"
}
art error_net.png 96x48 '#EF9A9A' '#212121' 重试
art ziti_moren_btn_normal.png 96x48 '#616161' '#FFFFFF' 默认
art ziti_moren_btn_focused.png 96x48 '#FFB400' '#212121' 默认
# ThemeFragment's five theme buttons, by the title each one opens
art bt_theme_1.png 120x48 '#E57373' '#212121' 时尚炫酷
art bt_theme_2.png 120x48 '#64B5F6' '#212121' 创意艺术
art bt_theme_3.png 120x48 '#81C784' '#212121' 编辑推荐
art bt_theme_4.png 120x48 '#FFB74D' '#212121' 文艺清新
art bt_theme_5.png 120x48 '#BA68C8' '#212121' 极简主义
