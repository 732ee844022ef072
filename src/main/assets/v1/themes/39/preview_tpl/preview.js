// Makes the preview page of a card from its data: the same pages as the editor, without editing.
function make_preview(data) {
  var html = '<div class="page">';
  (data.photos || []).forEach(function (p) { html += '<img src="' + (p.lurl || p.rurl) + '">'; });
  return html + '</div>';
}
