/*
 * A RecyclerView adapter that shows each audio entry's file name and size on a card sized from the
 * screen width. It relies on shared state held elsewhere: the static
 * HomeActivity.imageDataArrayList2 list, which gains or loses entries on each tap, and
 * PhoneAudioScannerActivity.showSelectButton, which is called after every tap. The select flag on
 * each ImageData in the adapter's own list drives the checkbox state when a row is bound.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.HomeActivity;
import com.syviza.tools.bluetoothtransfer.bc.PhoneAudioScannerActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists audio files as selectable cards. Each tap toggles the item's select flag and keeps the
 * shared HomeActivity.imageDataArrayList2 in step with it.
 */
public class PhoneAudiosAdapterOther extends RecyclerView.Adapter<PhoneAudiosAdapterOther.ItemViewHolder> {
    Context context;
    boolean checked_All;
    int screenWidth;
    /**
     * Backing list. The constructor swaps in the caller's list, so the caller and this adapter
     * share one list, and setSelect calls here are seen by both.
     */
    ArrayList<ImageData> array_string_mywork = new ArrayList<>();
    public static ArrayList<ImageData> array_string_mywork_selected = new ArrayList<>();

    private SparseBooleanArray mSparseBooleanArray = new SparseBooleanArray();

    public PhoneAudiosAdapterOther(
            Context context,
            ArrayList<ImageData> array_string_mywork2
    ) {
        this.context = context;
        this.array_string_mywork = array_string_mywork2;
        // Card base size is the screen width divided by 2.8 and truncated, for example 1080 px
        // gives 385.
        screenWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels) / 2.8);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_audio_item, parent, false);
        return new ItemViewHolder(cardView);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_mywork_image;
        CheckBox mCheckBox;
        CardView card_image;
        RelativeLayout rltv_main;

        TextView txt_img_name;
        TextView txt_img_size;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rltv_main = itemView.findViewById(R.id.rltv_main);
            img_mywork_image = itemView.findViewById(R.id.galleryImageView);

            mCheckBox =  itemView.findViewById(R.id.selectCheckBox);
            card_image = itemView.findViewById(R.id.card_image);

            txt_img_name = itemView.findViewById(R.id.txt_img_name);
            txt_img_size = itemView.findViewById(R.id.txt_img_size);


            // With a base of 385 the row becomes 335 wide and 505 high, and the image card below
            // is 315 square; the layout params objects are changed in place.
            ViewGroup.LayoutParams layoutParams = rltv_main.getLayoutParams();
            layoutParams.height = screenWidth+120;
            layoutParams.width = screenWidth - 50;

            ViewGroup.LayoutParams layoutParams_image = card_image.getLayoutParams();
            layoutParams_image.height = screenWidth - 70;
            layoutParams_image.width = screenWidth - 70;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The displayed name is everything after the last '/'; a path with no '/' gives
        // lastIndexOf -1, so the whole path is shown.
        String path = array_string_mywork.get(position).getPath();
        String toDisplay = path.substring(path.lastIndexOf("/") + 1);
        holder.txt_img_name.setText(toDisplay);

        final File file = new File(array_string_mywork.get(position).getPath());
        // File.length() gives 0 for a missing file, which displays as "0.00 Kb".
        holder.txt_img_size.setText(getStringSizeLengthFile(file.length()));

        holder.mCheckBox.setChecked(array_string_mywork.get(position).isSelect());

        holder.rltv_main.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The first two branches do the same work: they remove from the shared
                        // list every entry whose id equals this item's id. j2-- steps back after
                        // each removal so the element that moved into slot j2 is still checked.
                        if (array_string_mywork.get(position).isSelect()) {
                            int getid =  array_string_mywork.get(position).getId();
                            Log.e("old :",""+getid);
                            for (int j2 = 0; j2 < HomeActivity.imageDataArrayList2.size(); j2++) {
                                int compareid=HomeActivity.imageDataArrayList2.get(j2).getId();
                                if (compareid==getid) {
                                    Log.e("new :",""+compareid);
                                    HomeActivity.imageDataArrayList2.remove(j2--);
                                }
                            }
                            holder.mCheckBox.setChecked(false);
                            array_string_mywork.get(position).setSelect(false);
                        } else if (HomeActivity.imageDataArrayList2.contains(array_string_mywork.get(position))) {
                            int getid =  array_string_mywork.get(position).getId();
                            Log.e("old :",""+getid);
                            for (int j2 = 0; j2 < HomeActivity.imageDataArrayList2.size(); j2++) {
                                int compareid=HomeActivity.imageDataArrayList2.get(j2).getId();
                                if (compareid==getid) {
                                    Log.e("new :",""+compareid);
                                    HomeActivity.imageDataArrayList2.remove(j2--);
                                }
                            }
                            holder.mCheckBox.setChecked(false);
                            array_string_mywork.get(position).setSelect(false);
                        } else {
                            // The shared list gets a new ImageData rather than the listed one. Its
                            // id is the adapter position, so the remove branches find it by id
                            // only when the listed item's own id equals that position.
                            ImageData imageData = new ImageData();
                            imageData.setId(position);
                            imageData.setPath(array_string_mywork.get(position).getPath());
                            imageData.setSelect(true);
                            array_string_mywork.get(position).setSelect(true);

                            HomeActivity.imageDataArrayList2.add(imageData);
                            holder.mCheckBox.setChecked(true);
                        }
                        PhoneAudioScannerActivity.showSelectButton();

                    }
                });
    }

    /**
     * Binary units with float division and two decimals, for example 1536 gives "1.50 Kb" and
     * 5242880 gives "5.00 Mb". Every size below 1 Mb, including 0, is shown in Kb, and sizes of
     * 1024^4 bytes or more return an empty string.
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
            return df.format(size / sizeMb ) + " Mb";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";
        return "";
    }

    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    public void select_All() {
        checked_All = true;
        notifyDataSetChanged();
    }

    public void removeSelection() {
        checked_All = false;
        mSparseBooleanArray = new SparseBooleanArray();
        notifyDataSetChanged();
    }
}
