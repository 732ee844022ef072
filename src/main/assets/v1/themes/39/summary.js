({template : {
ver : '1',
title : '示例模板',
max_photos_num : 8,
min_photos_num: 1,
edit_type:1,
dynamic_elements : [],
audio_id:1
}})
