// Page maker of the template: window.wi_tpl.make(res, edit, project) returns the finished page HTML.
// res is the resource map the app wrote (photos, audios, fonts, dynamic_elements, custom_audios),
// edit the editor's state (texts and sticker pages), project the title/desc/nickname block.
// This copy takes the '{{use}}' address of each resource.
window.wi_tpl = {
  use: '{{use}}',
  make: function (res, edit, project) {
    var use = this.use, out = [];
    res = res || {}; edit = edit || {}; project = project || {};
    function esc(s) {
      return String(s == null ? '' : s).replace(/[&<>"]/g, function (c) {
        return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c];
      });
    }
    function url(item) { return item ? (item[use] || item.lurl || '') : ''; }
    function sticker(item) {
      var u = url(item);
      return /\.zip$/.test(u) ? u.replace(/\.zip$/, '/resources/image.png') : u + '/image.png';
    }
    var photos = res.photos || [], texts = edit.texts || res.texts || [], pages = Math.max(photos.length, 1);
    out.push('<!DOCTYPE html><html><head><meta charset="utf-8">');
    out.push('<meta name="viewport" content="width=device-width,initial-scale=1,user-scalable=no">');
    out.push('<title>' + esc(project.title) + '</title>');
    out.push('<link rel="stylesheet" href="common/wi.css"><link rel="stylesheet" href="theme/theme.css"><style>');
    (res.fonts || []).forEach(function (f) { out.push('@font-face{font-family:wifont' + f.id + ';src:url("' + url(f) + '");}'); });
    out.push('</style></head><body>');
    for (var i = 0; i < pages; i++) {
      var t = texts[i] || {};
      out.push('<section class="wi-page"><img class="wi-photo" src="' + esc(url(photos[i])) + '">');
      (res.dynamic_elements || []).forEach(function (el) {
        var mine = (edit.dynamic_elements || []).filter(function (x) { return x.id == el.id; })[0];
        if (((mine && mine.page) || 0) === i) out.push('<img class="wi-sticker" src="' + esc(sticker(el)) + '">');
      });
      out.push('<p class="wi-text" style="' + (t.color ? 'color:#' + t.color + ';' : '') +
        (t.size ? 'font-size:' + t.size + 'px;' : '') + (t.font_id ? 'font-family:wifont' + t.font_id + ';' : '') + '">' +
        esc(t.data || t.text || '') + '</p></section>');
    }
    var audio = (res.custom_audios || [])[0] || (res.audios || [])[0];
    if (audio) out.push('<audio src="' + esc(url(audio)) + '" autoplay loop></audio>');
    out.push('<footer class="wi-desc"><h1>' + esc(project.title) + '</h1><p>' + esc(project.desc) + '</p><p>' +
      esc(project.nickname) + '</p></footer>');
    out.push('<script>function wi_h2n_on_ready4preview(){if(window.jsbridge&&jsbridge.wi_h2n_on_ready4preview)' +
      'jsbridge.wi_h2n_on_ready4preview(JSON.stringify({html_data:document.documentElement.outerHTML}));}</scr' + 'ipt>');
    out.push('</body></html>');
    return out.join('');
  }
};
