/*
 * Shows a grid of image files from a list of paths, each tile with the file name, formatted size
 * and a thumbnail. The constructor initialises the Universal Image Loader singleton and builds
 * display options once. Each bind then requests the thumbnail through that loader with those
 * options. Tile dimensions come from screenWidth, also set in the constructor.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MyworkImagesAdapter extends RecyclerView.Adapter<MyworkImagesAdapter.ItemViewHolder> {


    ArrayList<String> array_string_mywork = new ArrayList<>();
    ImageLoader imageLoader;
    Context context;
    DisplayImageOptions image_loader_options;
    int screenWidth;

    public MyworkImagesAdapter(Context context, ArrayList<String> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;

        // Initialises the shared loader with a default configuration built from this context,
        // before any row binds, because displayImage needs an initialised loader.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        // The loader drawable is the placeholder while loading, for empty URIs and on errors.
        // Memory caching is off, so a thumbnail is decoded from the file again each time its row
        // binds.
        image_loader_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader).cacheInMemory(false)
                .cacheOnDisc(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.init(config);


        // For example, 1080 px / 2.8 = 385.7, truncated to 385.
        screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.8);


    }

    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.rv_item_mywork_img, viewGroup, false);

        return new ItemViewHolder(view);
    }

    /**
     * set data to item views
     *
     * @param ItemViewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder ItemViewHolder, final int position) {

        String str_image = array_string_mywork.get(position);
        // Keeps the text after the last "/"; a path without "/" is shown whole.
        String fileName = str_image.substring(str_image.lastIndexOf("/") + 1);

        ItemViewHolder.txt_img_name.setText(fileName);

        File file = new File(array_string_mywork.get(position));

        long length = file.length();

        ItemViewHolder.txt_img_size.setText(getStringSizeLengthFile(length));
        // Prefixes the file scheme so the loader reads the path from local storage. The
        // placeholder shows until decoding finishes.
        imageLoader.displayImage("file:///"+array_string_mywork.get(position), ItemViewHolder.img_mywork_image, image_loader_options);


    }

    /**
     * Values under 1024 bytes still use Kb: 100 bytes give "0.10 Kb", since 100 / 1024 = 0.0977
     * rounds half-even to two places. Sizes of 1024⁴ bytes or more return an empty string.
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


    /**
     * class to define individual item views
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView txt_img_name, txt_img_size;
        ImageView img_mywork_image;
        RelativeLayout rltv_main;
        CardView card_image;

        /**
         * Reads the adapter's screenWidth to size the views. With 385, the tile becomes 335 × 505
         * and the image card a 315 × 315 square.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            rltv_main = itemView.findViewById(R.id.rltv_main);
            img_mywork_image = itemView.findViewById(R.id.galleryImageView);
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
