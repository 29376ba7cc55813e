/*
 * Lists video files in a RecyclerView with a preview image and lets the user pick them one tap at
 * a time. The constructor sets up the shared ImageLoader and a size from the screen width, which
 * each ViewHolder applies to its row. Each bind fills in the name, the on-disk size and the
 * checkbox from the item's select flag, then hands the file's URI to ImageLoader. Taps keep the
 * flag in step with the static HomeActivity.imageDataArrayList2, adding a copy on select and
 * removing id matches on deselect, and then call PhoneVideoScannerActivity.showSelectButton.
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
import com.syviza.tools.bluetoothtransfer.bc.PhoneVideoScannerActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter for video files. Each row shows a preview from ImageLoader, the file name and its size.
 * A tap toggles the item in the shared HomeActivity.imageDataArrayList2 selection list.
 */
public class PhoneVideosAdapterOther extends RecyclerView.Adapter<PhoneVideosAdapterOther.ItemViewHolder> {

    /**
     * Backing rows. The constructor stores the caller's list itself, so setSelect on tap changes
     * the caller's objects.
     */
    ArrayList<ImageData> array_string_mywork = new ArrayList<>();
    public static ArrayList<ImageData> array_string_mywork_selected = new ArrayList<>();
    boolean checked_All;
    private SparseBooleanArray mSparseBooleanArray;
    DisplayImageOptions image_loader_options;
    int screenWidth = 0;
    Context context;
    ImageLoader imageLoader;


    public PhoneVideosAdapterOther(Context context, ArrayList<ImageData> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;
        mSparseBooleanArray = new SparseBooleanArray();

        // ImageLoader.getInstance is a process-wide loader. It is initialised below with a default
        // configuration from this context.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .build();
        // The loader drawable stands in while loading, for an empty URI and when decoding fails.
        // Caching in memory and on disk is off, so every bind decodes again. RGB_565 halves pixel
        // memory compared with ARGB_8888, and EXIF orientation is honoured.
        image_loader_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.init(configuration);

        // Pixel base for row sizes. A 720-pixel-wide screen gives (int)(720 / 2.8) = 257.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = (int) (metrics.widthPixels / 2.8);
    }

    /**
     * Two-decimal size label in 1024-based units. Anything under 1 MB is given in Kb, so 100 bytes
     * shows as "0.10 Kb".
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        // Float arithmetic on the promoted long. 2048 gives "2.00 Kb", and 1610612736 (1.5 x
        // 1024^3) gives "1.50 Gb".
        if (size < sizeMb)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " Mb";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";

        // Only 1024^4 bytes or more reach this, and they produce an empty label.
        return "";
    }

    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The name is everything after the last slash: "/Movies/clip.mp4" becomes "clip.mp4". With
        // no slash, lastIndexOf is -1 and the full path remains.
        final String imageName = array_string_mywork.get(position).getPath().substring(array_string_mywork.get(position).getPath().lastIndexOf("/") + 1);
        holder.txt_img_name.setText(imageName);

        File file = new File(array_string_mywork.get(position).getPath());
        // File.length() gives 0 for a missing file, so the label reads "0.00 Kb".
        holder.txt_img_size.setText(getStringSizeLengthFile(file.length()));

        // Recycled holders carry the last row's check state, so it is set from the item on each
        // bind.
        holder.mCheckBox.setChecked(array_string_mywork.get(position).isSelect());
        // ImageLoader gets the video's own file URI. If it cannot decode it, the failure drawable
        // set above stays in the view.
        imageLoader.displayImage("file:///" + array_string_mywork.get(position).getPath(),
                holder.img_mywork_image, image_loader_options);

        holder.rltv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selected items are deselected by removing every shared-list entry with the same
                // id.
                if (array_string_mywork.get(position).isSelect() == true) {

                    int old_id = array_string_mywork.get(position).getId();
                    Log.e("old :", "" + old_id);

                    for (int i = 0; i < HomeActivity.imageDataArrayList2.size(); i++) {
                        int new_id = HomeActivity.imageDataArrayList2.get(i).getId();
                        if (new_id == old_id) {
                            Log.e("new :", "" + new_id);
                            // i-- after the removal re-examines slot i, which now holds the next
                            // element.
                            HomeActivity.imageDataArrayList2.remove(i--);
                        }
                    }
                    holder.mCheckBox.setChecked(false);
                    array_string_mywork.get(position).setSelect(false);
                } else {
                    // contains relies on ImageData.equals. A match on an unselected item is
                    // treated as a deselect through the same id loop.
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
                        // A new ImageData goes into the shared list with id set to the adapter
                        // position (row one adds id 0), not the row's own object.
                        ImageData data = new ImageData();
                        data.setId(position);
                        data.setPath(array_string_mywork.get(position).getPath());
                        data.setSelect(true);

                        array_string_mywork.get(position).setSelect(true);

                        HomeActivity.imageDataArrayList2.add(data);
                        holder.mCheckBox.setChecked(true);
                    }
                }
                // Called after every branch so the activity sees the updated shared list.
                PhoneVideoScannerActivity.showSelectButton();
            }
        });
    }

    @Override
    public PhoneVideosAdapterOther.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item, parent, false);
        return new PhoneVideosAdapterOther.ItemViewHolder(v);
    }

    /**
     * Rebinds every row. Checkboxes are redrawn from each item's select flag.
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
     * Inner class reading the adapter's screenWidth, which the adapter constructor sets before
     * holders are created.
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

            // Pixel sizes set before the view is attached. With screenWidth 257 the row is 207
            // wide and 377 tall, and the card is 187 square.
            ViewGroup.LayoutParams layoutParams = rltv_main.getLayoutParams();
            layoutParams.height = screenWidth + 120;
            layoutParams.width = screenWidth - 50;


            ViewGroup.LayoutParams layoutParams_image = card_image.getLayoutParams();
            layoutParams_image.height = screenWidth - 70;
            layoutParams_image.width = screenWidth - 70;
        }
    }
}
