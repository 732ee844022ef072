// Makes the published page of a card (upload/index.html) from its data.
function make_upload(data) {
  var html = '<div class="page"><h1>' + (data.title || '') + '</h1>';
  (data.photos || []).forEach(function (p) { html += '<img src="diy/' + p.name + '">'; });
  return html + '</div>';
}
