/*
 * Shows a list of file paths as grid cells in a RecyclerView, each with the file's name, its size
 * on disk and a thumbnail loaded through the shared Universal Image Loader singleton. The
 * constructor sets up the loader and works out a cell width from the screen. Every ItemViewHolder
 * then sizes its views from that width, and onBindViewHolder fills them for one path. The cells
 * have no click handling, so the list is display-only.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyworkVideosAdapter extends RecyclerView.Adapter<MyworkVideosAdapter.ItemViewHolder> {

    Context context;
    /**
     * Paths to show, one cell each. The constructor replaces this empty list with the caller's own
     * list object, so the caller's later edits show after the next bind or refresh.
     */
    ArrayList<String> array_string_mywork = new ArrayList<>();
    int screenWidth;

    ImageLoader loader;
    DisplayImageOptions options;

    public MyworkVideosAdapter(Context context, ArrayList<String> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;
        loader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration1 = new ImageLoaderConfiguration.Builder(context).build();


        // Thumbnails are cached neither in memory nor on disk, so each bind decodes the file
        // again. RGB_565 uses two bytes per pixel. The loader drawable is shown while loading, for
        // an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        loader.init(configuration1);

        // Cell width is the screen width divided by 2.8 and cut to an int, e.g. 1080 px gives 385.
        // The holders size their views from it, so it must be set before any holder is made.
        screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.8); //grid view

    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_mywork_image;
        CheckBox mCheckBox;
        RelativeLayout rltv_main;
        TextView txt_img_name, txt_img_size;
        CardView card_image;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rltv_main = itemView.findViewById(R.id.rltv_main);
            img_mywork_image = itemView.findViewById(R.id.galleryImageView);
            mCheckBox = itemView.findViewById(R.id.selectCheckBox);
            card_image = itemView.findViewById(R.id.card_image);
            txt_img_name = itemView.findViewById(R.id.txt_img_name);
            txt_img_size = itemView.findViewById(R.id.txt_img_size);

            // With screenWidth 385 the outer cell becomes 335 wide and 505 high, and the card a
            // 315 by 315 square.
            ViewGroup.LayoutParams layoutParams = rltv_main.getLayoutParams();
            layoutParams.height = (screenWidth + 120);
            layoutParams.width = (screenWidth - 50);

            ViewGroup.LayoutParams layoutParams1 = card_image.getLayoutParams();
            layoutParams1.height = (screenWidth - 70);
            layoutParams1.width = (screenWidth - 70);
        }

    }


    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_mywork_img, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        String file_path = array_string_mywork.get(position);
        // Takes everything after the last slash. A path without a slash has lastIndexOf -1, so the
        // whole string is used.
        String file_name = file_path.substring(file_path.lastIndexOf("/") + 1);
        holder.txt_img_name.setText(file_name);

        // File.length() returns 0 for a missing file, so such a path shows as 0.00 Kb instead of
        // failing.
        File file = new File(array_string_mywork.get(position));
        String file_size = getStringSizeLengthFile(file.length());
        holder.txt_img_size.setText(file_size);

        loader.displayImage("file:///" + array_string_mywork.get(position), holder.img_mywork_image, options);
    }


    /**
     * Formats a byte count with two decimals in the largest of Kb, Mb or Gb that keeps the value
     * under 1024, e.g. 1536 gives 1.50 Kb and 5242880 gives 5.00 Mb. Sizes under 1 Kb still show
     * in Kb, e.g. 512 gives 0.50 Kb.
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

        // Sizes of 1024 Gb or more fall through every branch and give an empty string.
        return "";
    }
}
