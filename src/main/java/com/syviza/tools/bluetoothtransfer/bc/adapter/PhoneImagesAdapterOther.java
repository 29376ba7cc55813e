/*
 * Lists image files in a RecyclerView with thumbnails and lets the user pick them one tap at a
 * time. The constructor sets up the shared ImageLoader and computes a size from the screen width,
 * which each ViewHolder applies. Each bind sets the name, the on-disk size and the checkbox from
 * the item's select flag, then asks ImageLoader for the thumbnail. Taps keep the flag in step with
 * the static HomeActivity.imageDataArrayList2, adding a copy on select and removing entries with a
 * matching id on deselect, and then call PhoneImageScannerActivity.showSelectButton.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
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
import com.syviza.tools.bluetoothtransfer.bc.PhoneImageScannerActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter for image files. Each row shows a thumbnail, the file name and its size. A tap toggles
 * the item in the shared HomeActivity.imageDataArrayList2 selection list.
 */
public class PhoneImagesAdapterOther extends RecyclerView.Adapter<PhoneImagesAdapterOther.ItemViewHolder> {

    /**
     * Rows come from this list. The constructor keeps the caller's reference, so select flags
     * changed on tap are visible to the caller's ImageData objects.
     */
    ArrayList<ImageData> array_string_mywork = new ArrayList<>();
    public static ArrayList<ImageData> array_string_mywork_selected = new ArrayList<>();
    boolean checked_All;
    private SparseBooleanArray mSparseBooleanArray;
    DisplayImageOptions image_loader_options;
    int screenWidth = 0;
    Context context;
    ImageLoader imageLoader;


    public PhoneImagesAdapterOther(Context context, ArrayList<ImageData> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;
        mSparseBooleanArray = new SparseBooleanArray();

        // ImageLoader.getInstance returns one process-wide loader, which is initialised below with
        // a default configuration built from this context.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .build();
        // The loader drawable is shown while decoding, for an empty URI and on failure. With
        // memory and disk caching off, each bind decodes the file again. RGB_565 uses two bytes
        // per pixel instead of four, and EXIF orientation is applied.
        image_loader_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.init(configuration);

        // Pixel base for the row layout. On a 1080-pixel-wide screen, (int)(1080 / 2.8) = 385.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = (int) (metrics.widthPixels/2.8);
    }

    /**
     * Formats a byte count with two decimals, dividing by 1024 per unit. Anything under 1 MB
     * prints in Kb, so 512 bytes shows as "0.50 Kb".
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        // The long is promoted to float. 1536 gives "1.50 Kb", and 5242880 (5 x 1024 x 1024) gives
        // "5.00 Mb".
        if (size < sizeMb)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " Mb";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";

        // Only sizes of 1024^4 bytes or more get here, and they leave the label empty.
        return "";
    }

    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Takes the text after the last slash: "/storage/DCIM/a.jpg" becomes "a.jpg". With no
        // slash, lastIndexOf is -1 and the whole path is used.
        final String imageName = array_string_mywork.get(position).getPath().substring(array_string_mywork.get(position).getPath().lastIndexOf("/") + 1);
        holder.txt_img_name.setText(imageName);
        holder.card_image.setBackgroundResource(R.drawable.btn_bg);

        File file = new File(array_string_mywork.get(position).getPath());
        // File.length() is 0 for a missing file, which shows as "0.00 Kb".
        holder.txt_img_size.setText(getStringSizeLengthFile(file.length()));

        // Recycled holders keep their old checkbox state, so it is reset from the item on every
        // bind.
        holder.mCheckBox.setChecked(array_string_mywork.get(position).isSelect());
        // The path is given a file scheme so ImageLoader reads it from local storage into this
        // holder's ImageView.
        imageLoader.displayImage("file:///" + array_string_mywork.get(position).getPath(),
                holder.img_mywork_image, image_loader_options);

        holder.rltv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deselect path: every shared-list entry whose id equals this item's id is
                // removed.
                if (array_string_mywork.get(position).isSelect() == true) {

                    int old_id = array_string_mywork.get(position).getId();
                    Log.e("old :", "" + old_id);

                    for (int i = 0; i < HomeActivity.imageDataArrayList2.size(); i++) {
                        int new_id = HomeActivity.imageDataArrayList2.get(i).getId();
                        if (new_id == old_id) {
                            Log.e("new :", "" + new_id);
                            // Post-decrement so the element that slides into slot i after the
                            // removal is not skipped.
                            HomeActivity.imageDataArrayList2.remove(i--);
                        }
                    }
                    holder.mCheckBox.setChecked(false);
                    array_string_mywork.get(position).setSelect(false);
                } else {
                    // contains uses ImageData.equals. An unselected item found there is removed by
                    // id just like a selected one.
                    if (HomeActivity.imageDataArrayList2.contains(array_string_mywork.get(position))) {

                        int old_id = array_string_mywork.get(position).getId();
                        Log.e("old :", "" + old_id);

                        for (int i = 0; i < HomeActivity.imageDataArrayList2.size(); i++) {
                            int new_id = HomeActivity.imageDataArrayList2.get(i).getId();
                            if (new_id == old_id) {
                                Log.e("new :", "" + new_id);
                                HomeActivity.imageDataArrayList2.remove(i--);
                            }
                        }
                        holder.mCheckBox.setChecked(false);
                        array_string_mywork.get(position).setSelect(false);

                    } else {
                        // The shared list receives a fresh ImageData with id equal to the adapter
                        // position (row five adds id 4), not the row's own object.
                        ImageData data = new ImageData();
                        data.setId(position);
                        data.setPath(array_string_mywork.get(position).getPath());
                        data.setSelect(true);

                        array_string_mywork.get(position).setSelect(true);

                        HomeActivity.imageDataArrayList2.add(data);
                        holder.mCheckBox.setChecked(true);
                    }
                }
                // Called after every tap so the activity can react to the current shared list.
                PhoneImageScannerActivity.showSelectButton();
            }
        });
    }

    @Override
    public PhoneImagesAdapterOther.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item, parent, false);
        return new PhoneImagesAdapterOther.ItemViewHolder(v);
    }

    /**
     * Rebinds every row. The checkboxes come back from each item's select flag.
     */
    public void removeSelection() {
        checked_All = false;
        mSparseBooleanArray = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void select_All() {
        checked_All = true;
        notifyDataSetChanged();
    }

    /**
     * Inner class, so it reads screenWidth, which is set in the adapter constructor before any
     * holder exists.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView img_mywork_image;
        CheckBox mCheckBox;
        CardView card_image;
        TextView txt_img_name, txt_img_size;
        RelativeLayout rltv_main;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rltv_main = itemView.findViewById(R.id.rltv_main);
            img_mywork_image = itemView.findViewById(R.id.galleryImageView);
            mCheckBox = itemView.findViewById(R.id.selectCheckBox);
            card_image = itemView.findViewById(R.id.card_image);
            txt_img_name = itemView.findViewById(R.id.txt_img_name);
            txt_img_size = itemView.findViewById(R.id.txt_img_size);

            // Pixel sizes applied before attachment. For screenWidth 385 the row is 335 by 505 and
            // the card is 315 square.
            ViewGroup.LayoutParams layoutParams = rltv_main.getLayoutParams();
            layoutParams.height = screenWidth + 120;
            layoutParams.width = screenWidth - 50;


            ViewGroup.LayoutParams layoutParams_image = card_image.getLayoutParams();
            layoutParams_image.height = screenWidth - 70;
            layoutParams_image.width = screenWidth - 70;
        }
    }
}
