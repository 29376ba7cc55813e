/*
 * Shows image files as grid tiles with name, formatted size, thumbnail and checkbox, and lets a
 * tap move an image in or out of the shared list HomeActivity.imageDataArrayList2. Each ImageData
 * supplies a path and an isSelect flag. Binding reads both, and the click handler updates the flag
 * and the shared list together. Thumbnails come from the Universal Image Loader singleton,
 * initialised in the constructor before any row binds. ImageScanActivityOther.showSelectButton()
 * is called after every tap.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.HomeActivity;
import com.syviza.tools.bluetoothtransfer.bc.ImageScanActivityOther;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImagesAdapterOther extends RecyclerView.Adapter<ImagesAdapterOther.ItemViewHolder> {


    ArrayList<ImageData> array_string_mywork = new ArrayList<>();
    ImageLoader imageLoader;
    Context context;
    DisplayImageOptions image_loader_options;
    int screenWidth;

    public ImagesAdapterOther(Context context, ArrayList<ImageData> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        // The loader drawable shows while loading, for an empty URI and on failure. There is no
        // memory or disk cache, EXIF orientation is honoured, and RGB_565 decodes at two bytes per
        // pixel.
        image_loader_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader).cacheInMemory(false)
                .cacheOnDisc(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.init(config);


        // One tile unit is the screen width divided by 2.8, truncated. For example, 1080 px gives
        // 385, which the holder turns into a 335 × 505 tile and a 315 × 315 card.
        screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.8);


    }

    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.rv_item, viewGroup, false);

        return new ItemViewHolder(view);
    }

    /**
     * set data to item views and handle their onCLick events
     *
     * @param ItemViewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder ItemViewHolder, final int position) {

        String str_image = array_string_mywork.get(position).getPath();
        // Keeps the text after the last "/", so "/storage/DCIM/a.jpg" gives "a.jpg". A path
        // without "/" makes lastIndexOf return -1, so the whole string is kept.
        String fileName = str_image.substring(str_image.lastIndexOf("/") + 1);

        ItemViewHolder.txt_img_name.setText(fileName);

        File file = new File(array_string_mywork.get(position).getPath());

        long length = file.length();

        ItemViewHolder.txt_img_size.setText(getStringSizeLengthFile(length));

        // The checkbox is reset from the item's isSelect flag on every bind, so a reused view does
        // not keep a stale tick.
        ItemViewHolder.mCheckBox.setChecked(array_string_mywork.get(position).isSelect());

        imageLoader.displayImage("file:///" + array_string_mywork.get(position).getPath(), ItemViewHolder.img_mywork_image, image_loader_options);


        ItemViewHolder.rltv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A tap on a selected item deselects it. On an unselected item it deselects if the
                // shared list already contains the item (by ImageData.equals), and otherwise
                // selects it. Both deselect branches drop every shared entry whose id equals this
                // item's getId().
                if (array_string_mywork.get(position).isSelect()) {


                    int old_id = array_string_mywork.get(position).getId();
                    Log.e("old :", old_id + "");
                    for (int i = 0; i < HomeActivity.imageDataArrayList2.size(); i++) {
                        int new_id = HomeActivity.imageDataArrayList2.get(i).getId();

                        if (new_id == old_id) {
                            Log.e("new :", new_id + "");

                            // remove(i--) steps the index back so the element that shifts into
                            // slot i is also checked. For example, with ids [2, 2, 5] and old_id
                            // 2, both 2s go and the list ends as [5].
                            HomeActivity.imageDataArrayList2.remove(i--);
                        }
                    }

                    ItemViewHolder.mCheckBox.setChecked(false);

                    array_string_mywork.get(position).setSelect(false);
                } else {

                    if (HomeActivity.imageDataArrayList2.contains(array_string_mywork.get(position))) {


                        int old_id = array_string_mywork.get(position).getId();
                        Log.e("old :", old_id + "");
                        for (int i = 0; i < HomeActivity.imageDataArrayList2.size(); i++) {
                            int new_id = HomeActivity.imageDataArrayList2.get(i).getId();

                            if (new_id == old_id) {
                                Log.e("new :", new_id + "");

                                HomeActivity.imageDataArrayList2.remove(i--);
                            }
                        }

                        ItemViewHolder.mCheckBox.setChecked(false);

                        array_string_mywork.get(position).setSelect(false);
                    } else {
                        // The shared list gets a new ImageData whose id is the tapped position. A
                        // later deselect finds it only when the source item's getId() equals that
                        // position.
                        ImageData imageData = new ImageData();
                        imageData.setId(position);
                        imageData.setPath(array_string_mywork.get(position).getPath());
                        imageData.setSelect(true);

                        array_string_mywork.get(position).setSelect(true);
                        HomeActivity.imageDataArrayList2.add(imageData);
                        ItemViewHolder.mCheckBox.setChecked(true);
                    }

                }

                ImageScanActivityOther.showSelectButton();
            }
        });


    }

    /**
     * Divides by powers of 1024 and formats to two decimals. Below 1,048,576 bytes it uses Kb, so
     * 512 gives "0.50 Kb"; below 1024³ it uses Mb, so 1,572,864 gives "1.50 Mb"; below 1024⁴ it
     * uses Gb. Sizes of 1024⁴ bytes or more return an empty string.
     */
    public static String getStringSizeLengthFile(long size) {


        DecimalFormat df = new DecimalFormat("0.00");


        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if (size < sizeMb)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " Mb";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";

        return "";
    }

    public static ArrayList<ImageData> array_string_mywork_selected = new ArrayList<>();

    boolean checked_All;

    /**
     * Clears checked_All and the static selected list, then rebinds every row. Checkboxes still
     * follow each item's isSelect flag, which this method leaves as it is.
     */
    public void removeSelection() {

        checked_All = false;
        array_string_mywork_selected.clear();
        notifyDataSetChanged();
    }

    public void select_All() {

        checked_All = true;
        notifyDataSetChanged();
    }


    ImageData imageData;

    /**
     * class to define individual item views
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView txt_img_name, txt_img_size;
        ImageView img_mywork_image;
        RelativeLayout rltv_main;
        CardView card_image;
        CheckBox mCheckBox;

        /**
         * As an inner class, the holder can read the adapter's screenWidth. The layout params are
         * edited in place before the view is laid out: the tile becomes unit−50 wide and unit+120
         * tall, and the image card a unit−70 square.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            rltv_main = itemView.findViewById(R.id.rltv_main);
            img_mywork_image = itemView.findViewById(R.id.galleryImageView);
            mCheckBox = itemView.findViewById(R.id.selectCheckBox);
            card_image = itemView.findViewById(R.id.card_image);
            txt_img_name = itemView.findViewById(R.id.txt_img_name);
            txt_img_size = itemView.findViewById(R.id.txt_img_size);

            ViewGroup.LayoutParams params = rltv_main.getLayoutParams();
            params.height = screenWidth + 120;
            params.width = screenWidth - 50;

            ViewGroup.LayoutParams r_params = card_image.getLayoutParams();
            r_params.height = screenWidth - 70;
            r_params.width = screenWidth - 70;


        }
    }
}
