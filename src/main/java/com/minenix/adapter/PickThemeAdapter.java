/*
 * Backs one gallery grid that can show four lists of material: themes, musics, text styles and
 * filters. setType chooses which list getCount, getItem and getView read. The constructor builds
 * the text and filter lists from string-array resources, while themes and musics are filled by
 * initPickThemes and initPickMusics from TempletInfo lists, with thumbnails at logo.png under the
 * external storage folders. Each entry is a TitlePicPair drawn from a drawable resource when img
 * is non-zero and from the file path in icon otherwise. putNewTemplet and putNewMusic split a
 * "#"-separated string and store it through GetLocalTemplet or GetLocalMusic on a background task.
 */
package com.minenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.FilterData;
import com.minenix.model.MusicInfo;
import com.minenix.model.TempletInfo;
import com.minenix.model.ThemeItem;
import com.minenix.utils.GetLocalMusic;
import com.minenix.utils.GetLocalTemplet;
import com.minenix.utils.LoadBitmapUtil;
import com.minenix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取主题素材
 */
public class PickThemeAdapter extends BaseAdapter {

    /**
     * Values accepted by setType; getCount returns 0 and getItem returns null for any other value.
     */
    public static final int THEME_TYPE = 0;
    public static final int MUSIC_TYPE = 1;
    public static final int TEXT_TYPE = 2;
    public static final int FILTER_TYPE = 3;

    public static final String KEY_TEMPLET_ID = "templetid";
    public static final String KEY_MUSIC_ID = "musicid";

    private int adapterType = THEME_TYPE;
    private List<TitlePicPair> themes = new ArrayList<TitlePicPair>();
    private List<TitlePicPair> texts = new ArrayList<TitlePicPair>();
    private List<TitlePicPair> musics = new ArrayList<TitlePicPair>();
    private List<TitlePicPair> filters = new ArrayList<TitlePicPair>();
    /**
     * Indexed in parallel with R.array.text_array, so that array can have at most seven entries.
     */
    private int[] textDrawables = new int[]{R.drawable.texts_aiqing, R.drawable.texts_lvxing,
            R.drawable.texts_wenyi, R.drawable.texts_lizhi, R.drawable.texts_qingchun,
            R.drawable.texts_guimi, R.drawable.texts_baobao};
    /**
     * Indexed in parallel with R.array.filter_array and the six FilterData entries in
     * initFilterTexts, so that array can have at most six entries.
     */
    private int[] filterDrawables = new int[]{R.drawable.filter_1, R.drawable.filter_2,
            R.drawable.filter_3, R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6};
    private Context mContext;
    /**
     * Relative to the external storage root; theme ids are appended as folder names.
     */
    public static final String themepath = "/minenix/.nomedia/js/v1/themes/";
    private static final String SDcard = "/minenix/.nomedia/js";
    public static final String musicpath = "/minenix/.nomedia/js/v1/musics/";

    /**
     * Only texts and filters are filled here; themes and musics stay empty until their init
     * methods run.
     */
    public PickThemeAdapter(Context ctx) {
        mContext = ctx;

        themes.clear();
        texts.clear();
        musics.clear();
        filters.clear();
        initPickTexts();
        initFilterTexts();
    }

    //初始化主题
    public void initPickThemes(List<TempletInfo> mListThemes) {
        // Every theme is added whether or not its logo file exists, unlike initPickMusics.
        themes.clear();
        for (int i = 0; i < mListThemes.size(); i++) {
            // For id 5 this gives <storage root>/minenix/.nomedia/js/v1/themes/5/logo.png.
            File dir = new File(Environment.getExternalStorageDirectory(), themepath);
            String img = dir.getAbsolutePath() + "/" + mListThemes.get(i).id + "/logo.png";
            // Integer.valueOf needs a numeric id string and throws NumberFormatException
            // otherwise.
            themes.add(new TitlePicPair(Integer.valueOf(mListThemes.get(i).id), mListThemes.get(i).name, 0, img, null));
        }
    }

    public void initPickMusics(List<TempletInfo> mListThemes) {
        musics.clear();
        for (int i = 0; i < mListThemes.size(); i++) {
            File dir = new File(Environment.getExternalStorageDirectory(), musicpath);
            String img = dir.getAbsolutePath() + "/" + mListThemes.get(i).id + "/logo.png";
            // Only musics whose logo.png is on disk are listed.
            if ((new File(img)).exists()) {
                musics.add(new TitlePicPair(Integer.valueOf(mListThemes.get(i).id), mListThemes.get(i).name, 0, img, null));
            }
        }
        // A final "更多..." entry with id 0 and a drawable is always appended, so the music list has
        // at least one entry and its last position is this entry.
        musics.add(new TitlePicPair(0, "更多...", R.drawable.moremusic, null, null));
    }

    //初始化花字
    public void initPickTexts() {
        texts.clear();
        String[] textstr = mContext.getResources().getStringArray(R.array.text_array);
        String[] textcontents = mContext.getResources().getStringArray(R.array.contents_array);
        for (int i = 0; i < textstr.length; i++) {
            // Title, drawable and text content are taken from the same index of the two string
            // arrays and textDrawables.
            texts.add(new TitlePicPair(0, textstr[i], textDrawables[i], null, textcontents[i]));
        }
    }

    //滤镜
    public void initFilterTexts() {
        filters.clear();
        String[] textstr = mContext.getResources().getStringArray(R.array.filter_array);

        FilterData filterData0 = new FilterData(1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1);
        FilterData filterData1 = new FilterData(1.3F, 34.200012F, 1.24F, 1.07F, 0.66F, 0.74F, -14);
        FilterData filterData2 = new FilterData(0.0F, 16.200012F, 1.07F, 1.16F, 0.89F, 0.64F, -18);
        FilterData filterData3 = new FilterData(0.84F, 3.5999908F, 1.36F, 1.64F, 0.66F, 0.54F, -18);
        FilterData filterData4 = new FilterData(0.54F, -14.399994F, 1.38F, 1.55F, 0.71F, 0.75F, -18);
        FilterData filterData5 = new FilterData(0.48F, 14.400009F, 1.04F, 1.71F, 0.78F, 0.54F, -18);

        // The list order must match R.array.filter_array: entry i is paired with its title,
        // filterDrawables[i] and filterList.get(i).
        List<FilterData> filterList = new ArrayList<FilterData>();
        filterList.add(filterData0);
        filterList.add(filterData1);
        filterList.add(filterData2);
        filterList.add(filterData3);
        filterList.add(filterData4);
        filterList.add(filterData5);

        for (int i = 0; i < textstr.length; i++) {
            filters.add(new TitlePicPair(0, textstr[i], filterDrawables[i], null, null, filterList.get(i)));
        }
    }

    //设置Adapter的加载类型
    public void setType(int type) {
        // Does not notify observers by itself.
        adapterType = type;
    }

    public void putNewTemplet(String newTemplet) {
        // Expects at least two "#"-separated parts, or indexing temps[1] throws before the task
        // starts. For "x#y", params is ["x","y"] and the stored TempletInfo is built as ("y", "x",
        // current millis).
        final String[] temps = newTemplet.split("#");
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                new GetLocalTemplet().set(new TempletInfo(params[1], params[0], "" + System.currentTimeMillis()));
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }.execute(new String[]{temps[0], temps[1]});
    }

    //更新素材
    public void putNewMusic(String newMusic) {
        // Same parsing as putNewTemplet; the result is stored through GetLocalMusic and the musics
        // list is not changed here.
        final String[] temps = newMusic.split("#");
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                new GetLocalMusic().set(new TempletInfo(params[1], params[0], "" + System.currentTimeMillis()));
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }.execute(new String[]{temps[0], temps[1]});
    }

    public void addMusicData(MusicInfo musicInfo) {
        // The argument is not used; the call only makes the grid redraw from the current lists.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        switch (adapterType) {
            case THEME_TYPE:
                count = themes.size();
                break;

            case MUSIC_TYPE:
                count = musics.size();
                break;

            case TEXT_TYPE:
                count = texts.size();
                break;
            case FILTER_TYPE:
                count = filters.size();
                break;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        Object object = null;
        switch (adapterType) {
            case THEME_TYPE:
                object = themes.get(position);
                break;

            case MUSIC_TYPE:
                object = musics.get(position);
                break;

            case TEXT_TYPE:
                object = texts.get(position);
                break;
            case FILTER_TYPE:
                object = filters.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // convertView is never reused; a fresh item view is inflated each time
        View view = null;
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            // Inflated with no parent; the holder is attached as the tag.
            view = LayoutInflater.from(mContext).inflate(R.layout.vw_theme_gallery_item, null);
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv_theme);
            holder.title = (TextView) view.findViewById(R.id.tv_theme_title);
            view.setTag(holder);
        }
        switch (adapterType) {
            case THEME_TYPE:
                // A non-zero img means a drawable resource; otherwise the thumbnail is loaded from
                // the file path in icon.
                if (themes.get(position).img != 0) {
                    try {
                        holder.thumbnail.setImageResource(0);
                        Bitmap bmp = LoadBitmapUtil.readBitMap(mContext, themes.get(position).img);
                        holder.thumbnail.setImageBitmap(bmp);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        System.gc();
                        System.gc();
                    }
                } else {
                    String fileName = themes.get(position).icon;
                    Bitmap bm = null;
                    try {
                        bm = LoadBitmapUtil.createImageThumbnail(fileName);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        System.gc();
                        System.gc();
                    }
                    // When no thumbnail could be made, the previous image is left in place.
                    if (bm != null) {
                        holder.thumbnail.setImageResource(0);
                        holder.thumbnail.setImageBitmap(bm);
                    }
                }
                holder.title.setText(themes.get(position).title);
                break;
            case MUSIC_TYPE:
                if (musics.get(position).img != 0) {
                    holder.thumbnail.setImageResource(0);
                    Bitmap bmp = LoadBitmapUtil.readBitMap(mContext, musics.get(position).img);
                    holder.thumbnail.setImageBitmap(bmp);
                } else {
                    String fileName = musics.get(position).icon;
                    Bitmap bm = null;
                    try {
                        bm = LoadBitmapUtil.createImageThumbnail(fileName);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        System.gc();
                        System.gc();
                    }
                    if (bm != null) {
                        holder.thumbnail.setImageResource(0);
                        holder.thumbnail.setImageBitmap(bm);
                    }
                }
                // Music titles go through StringUtils.cutStr with 4, which the other types skip.
                holder.title.setText(StringUtils.cutStr(musics.get(position).title, 4));
                break;
            case TEXT_TYPE:
                holder.thumbnail.setImageResource(0);
                Bitmap bmp = LoadBitmapUtil.readBitMap(mContext, texts.get(position).img);
                holder.thumbnail.setImageBitmap(bmp);
                holder.title.setText(texts.get(position).title);
                break;
            case FILTER_TYPE:
                holder.thumbnail.setImageResource(0);
                Bitmap bmpp = LoadBitmapUtil.readBitMap(mContext, filters.get(position).img);
                holder.thumbnail.setImageBitmap(bmpp);
                holder.title.setText(filters.get(position).title);
                break;
        }
        return view;
    }

    public int gettype() {
        return adapterType;
    }

    /**
     * One grid entry. img is a drawable id, with 0 meaning none, icon is a file path, textcontent
     * is set only for text styles and filterData only for filters.
     */
    public class TitlePicPair {
        public int id;
        public int img = 0;
        public String icon;
        public String title;
        public String textcontent;
        public FilterData filterData;

        public TitlePicPair(int id, String t, int img, String icon, String content) {
            this.id = id;
            this.title = t;
            this.img = img;
            this.icon = icon;
            title = t;
            this.textcontent = content;
        }

        public TitlePicPair(int id, String t, int img, String icon, String content, FilterData filterData) {
            this.id = id;
            this.title = t;
            this.img = img;
            this.icon = icon;
            title = t;
            this.textcontent = content;
            this.filterData = filterData;
        }

        /**
         * Leaves every field at its default: id and img 0, the rest null.
         */
        public TitlePicPair(MusicInfo musicInfo) {
        }

        /**
         * Leaves every field at its default: id and img 0, the rest null.
         */
        public TitlePicPair(ThemeItem themeItem) {
        }

        @Override
        public String toString() {
            return "TitlePicPair [id=" + id + ", img=" + img + ", icon=" + icon + ", title=" + title + ", textcontent=" + textcontent + ", filterData=" + filterData + "]";
        }

    }

    public static class ViewHolder {
        public ImageView thumbnail;
        public TextView title;
    }

    /**
     * Reads the text list whatever type is currently set.
     */
    public String gettextContents(int i) {
        return texts.get(i).textcontent;
    }

    /**
     * Reads the filter list whatever type is currently set; the index matches a filter_array
     * position.
     */
    public FilterData getFilterData(int position) {
        return filters.get(position).filterData;
    }
}
