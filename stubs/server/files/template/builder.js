// Template editor: one page per photo, each with a caption and stickers. It talks to the app
// through window.jsbridge (wi_h2n_*), and the app calls the wi_n2h_* functions below.
(function () {
  var pdata = null, page = 0;

  function bridge(name) {
    var b = window.jsbridge, args = [].slice.call(arguments, 1);
    if (b && b[name]) b[name].apply(b, args);
  }
  function load(src, done) {
    var s = document.createElement('script');
    s.src = src; s.onload = done; s.onerror = done;
    document.head.appendChild(s);
  }
  function parse(s, dflt) {
    try { return typeof s === 'string' ? JSON.parse(s) : (s || dflt); } catch (e) { return dflt; }
  }
  function esc(s) {
    return String(s == null ? '' : s).replace(/[&<>"]/g, function (c) {
      return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c];
    });
  }
  function pages() { return Math.max(pdata.photos.length, 1); }
  function text(i) {
    while (pdata.texts.length <= i) pdata.texts.push({text: '', data: '', font_id: 0, color: '', size: 0});
    return pdata.texts[i];
  }

  function render() {
    var photo = pdata.photos[page] || {}, t = text(page), html = [];
    var style = (t.color ? 'color:#' + t.color + ';' : '') + (t.size ? 'font-size:' + t.size + 'px;' : '') +
      (t.font_id ? 'font-family:wifont' + t.font_id + ';' : '');
    html.push('<section class="wi-page" data-page="' + page + '">');
    html.push('<img class="wi-photo" id="wi-photo" src="' + esc(photo.lurl || '') + '">');
    pdata.dynamic_elements.forEach(function (el) {
      if ((el.page || 0) === page) html.push('<img class="wi-sticker" src="' + esc((el.lurl || '') + '/image.png') + '">');
    });
    html.push('<p class="wi-text" id="wi-text" style="' + style + '">' + esc(t.data || t.text || '点击输入文字') + '</p>');
    html.push('<div class="wi-pager">' + (page + 1) + ' / ' + pages() + '</div></section>');
    document.getElementById('wi-stage').innerHTML = html.join('');
    document.getElementById('wi-photo').onclick = function () {
      bridge('wi_h2n_get_photo', String(page), JSON.stringify({photoid: photo.photoid || ''}));
    };
    document.getElementById('wi-text').onclick = function () {
      bridge('wi_h2n_start_text_edit', String(page), JSON.stringify({font_color: t.color, font_id: t.font_id, font_size: t.size}));
      bridge('wi_h2n_get_text', String(page), t.data || '');
    };
    bridge('wi_h2n_update_dynamic_elements', JSON.stringify({page: page}));
  }
  function changed() { bridge('wi_h2n_project_data_changed'); render(); }

  // Loads the template script and data files, then hands the page HTML to done.
  function make(tpl, resmap, desc, done) {
    window.wi_resmap_data = null; window.wi_desc_data = null;
    load(resmap, function () {
      load(desc, function () {
        load(tpl, function () {
          var res = window.wi_resmap_data || pdata, project = (window.wi_desc_data || {}).project || {};
          done(window.wi_tpl ? window.wi_tpl.make(res, pdata, project) : '');
        });
      });
    });
  }

  window.wi_n2h_nav2next = function () { if (page < pages() - 1) { page++; render(); } };
  window.wi_n2h_nav2prev = function () { if (page > 0) { page--; render(); } };
  window.wi_n2h_get_pdata = function () { bridge('wi_h2n_pdata_changed', JSON.stringify(pdata)); };
  window.wi_n2h_get_text_callback = function (comp, value) {
    var t = text(+comp || 0); t.text = t.data = value; changed();
  };
  window.wi_n2h_set_text_color = function (comp, obj) { text(+comp || 0).color = parse(obj, {}).color || ''; changed(); };
  window.wi_n2h_set_text_size = function (comp, obj) { text(+comp || 0).size = parse(obj, {}).size || 0; changed(); };
  window.wi_n2h_set_text_font = function (comp, obj) {
    var f = parse(obj, {}), style = document.createElement('style');
    style.textContent = '@font-face{font-family:wifont' + f.font_id + ';src:url("' + f.url + '");}';
    document.head.appendChild(style);
    text(+comp || 0).font_id = f.font_id || 0;
    if (f.font_id && !pdata.fonts.some(function (x) { return x.id == f.font_id; })) pdata.fonts.push({id: f.font_id, lurl: f.url});
    changed();
  };
  window.wi_n2h_get_photo_callback = function (comp, obj) {
    var item = parse(obj, null), i = +comp || 0;
    pdata.photos[i] = item && typeof item === 'object' ? item : {photoid: String(Date.now()), lurl: String(obj)};
    changed();
  };
  window.wi_n2h_set_photos = function (obj) {
    var f = parse(obj, {});
    (f.photos || f.items || []).forEach(function (p) {
      pdata.photos.forEach(function (q) { if (p.photoid && q.photoid === p.photoid && p.lurl) q.lurl = p.lurl; });
    });
    changed();
  };
  window.wi_n2h_set_audio = function (obj) {
    var id = parse(obj, {}).audioid;
    pdata.audios = [{audioid: id, lurl: '../../../musics/' + id + '/' + id + '.mp3'}];
    changed();
  };
  window.wi_n2h_add_dynamic_element = function (obj, res) {
    var el = parse(obj, {}), r = parse(res, {});
    pdata.dynamic_elements.push({id: +el.id, lurl: r.path, page: page});
    changed();
  };
  window.wi_n2h_add_custom_audio = function (obj, res) {
    var r = parse(res, {});
    pdata.custom_audios = [{id: +r.id || 1, lurl: r.url}];
    changed();
  };
  window.wi_n2h_make_preview = function (tpl, resmap, desc) {
    make(tpl, resmap, desc, function (html) { bridge('wi_h2n_make_preview_callback', html); });
  };
  window.wi_n2h_make_upload = function (tpl, resmap, desc) {
    make(tpl, resmap, desc, function (html) {
      bridge('wi_h2n_make_upload_callback', JSON.stringify({html_data: html, res_data: JSON.stringify(pdata)}));
    });
  };
  window.wi_n2h_make_quick_upload = function (tpl, resmap, desc) {
    make(tpl, resmap, desc, function (html) { bridge('wi_h2n_make_quick_upload_callback', JSON.stringify({html_data: html})); });
  };

  var m = /[?&]resdata=([^&]*)/.exec(location.search);
  load(m ? decodeURIComponent(m[1]) : '../../../working/resdata.js', function () {
    pdata = window.wi_resdata || {};
    ['audios', 'texts', 'photos', 'fonts', 'dynamic_elements', 'custom_audios'].forEach(function (k) {
      if (!pdata[k]) pdata[k] = [];
    });
    render();
    bridge('wi_h2n_on_builder_ready', JSON.stringify({pagesize: pages()}));
    bridge('wi_h2n_on_ready4editor', JSON.stringify({pagesize: pages(), audioid: pdata.audios.length ? pdata.audios[0].audioid : 0}));
  });
})();
