/*
 * Shows audio files as grid cards with a name, a size and a checkbox. A tap adds the file to, or
 * removes it from, the shared selection list HomeActivity.imageDataArrayList2. The constructor
 * derives a base card size from the screen width, and the view holder applies that size.
 * onBindViewHolder fills each card and attaches the toggle listener. Each ImageData's select flag
 * drives the checkbox, the listener keeps that flag in step with the shared list, and every tap
 * ends by calling AudioScannerActivity.showSelectButton.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.AudioScannerActivity;
import com.syviza.tools.bluetoothtransfer.bc.HomeActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AudiosAdapterOther extends RecyclerView.Adapter<AudiosAdapterOther.ItemViewHolder> {


    Context context;
    /**
     * Holds the caller's list reference as passed to the constructor, so edits the caller makes to
     * that list appear here once the adapter is notified.
     */
    ArrayList<ImageData> array_string_mywork = new ArrayList<>();
    int screenWidth;
    private SparseBooleanArray mSparseBooleanArray = new SparseBooleanArray();

    boolean checked_All;
    /**
     * Static, so one list is shared by every instance of this adapter; taps write to
     * HomeActivity.imageDataArrayList2 rather than to this list.
     */
    public static ArrayList<ImageData> array_string_mywork_selected = new ArrayList<>();


    public AudiosAdapterOther(Context context, ArrayList<ImageData> array_string_mywork) {

        this.context = context;
        this.array_string_mywork = array_string_mywork;

        // Base card size in pixels, which the view holder uses for all card dimensions: on a
        // 1080-pixel-wide screen, 1080 / 2.8 = 385.7, truncated to 385.
        screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.8);

    }


    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_audio_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        String data_path = array_string_mywork.get(position).getPath();
        // Keeps the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // path is kept.
        String img_name = data_path.substring(data_path.lastIndexOf("/") + 1);
        holder.txt_img_name.setText(img_name);
        File file = new File(array_string_mywork.get(position).getPath());
        // File.length gives 0 for a missing file, which is shown as 0.00 Kb.
        holder.txt_img_size.setText(getStringSizeLengthFile(file.length()));

        // The checkbox is reset from the model flag on every bind, so a recycled view never shows
        // the previous row's state.
        holder.mCheckBox.setChecked(array_string_mywork.get(position).isSelect());

        holder.rltv_main.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A row already flagged as selected is deselected: its entries leave the
                        // shared list and the flag and checkbox are cleared.
                        if (array_string_mywork.get(position).isSelect()) {
                            int old_id = array_string_mywork.get(position).getId();
                            Log.e("old :", "" + old_id);
                            // Entries are matched by id. After each removal, j-- makes the loop
                            // check again the index the next entry has shifted into, so every
                            // entry with that id goes; ids [3, 3, 5] with old_id 3 leave [5].
                            for (int j = 0; j < HomeActivity.imageDataArrayList2.size(); j++) {
                                int new_id = HomeActivity.imageDataArrayList2.get(j).getId();
                                if (new_id == old_id) {
                                    Log.e("new :", "" + new_id);
                                    HomeActivity.imageDataArrayList2.remove(j--);
                                }
                            }
                            holder.mCheckBox.setChecked(false);
                            array_string_mywork.get(position).setSelect(false);
                        } else {
                            // The row is not flagged but the shared list still contains it by
                            // ImageData.equals, so the tap counts as a deselect and no second copy
                            // is added.
                            if (HomeActivity.imageDataArrayList2.contains(array_string_mywork.get(position))) {
                                int old_id = array_string_mywork.get(position).getId();
                                Log.e("old :", "" + old_id);
                                for (int j = 0; j < HomeActivity.imageDataArrayList2.size(); j++) {
                                    int new_id = HomeActivity.imageDataArrayList2.get(j).getId();
                                    if (new_id == old_id) {
                                        Log.e("new :", "" + new_id);
                                        HomeActivity.imageDataArrayList2.remove(j--);
                                    }
                                }
                                holder.mCheckBox.setChecked(false);
                                array_string_mywork.get(position).setSelect(false);
                            } else {
                                // Stores a fresh copy rather than the row's own object, with the
                                // row position as its id. The removal loops compare stored ids
                                // against the row item's getId(), so the two line up when those
                                // values are equal.
                                ImageData temp = new ImageData();
                                temp.setId(position);
                                temp.setPath(array_string_mywork.get(position).getPath());
                                temp.setSelect(true);
                                array_string_mywork.get(position).setSelect(true);
                                HomeActivity.imageDataArrayList2.add(temp);
                                holder.mCheckBox.setChecked(true);
                            }
                        }

                        // Runs after whichever branch handled the tap.
                        AudioScannerActivity.showSelectButton();
                    }
                }
        );
    }


    /**
     * Formats a byte count to two decimals in 1024-based units. For example, 1536 gives 1.50 Kb,
     * 5242880 gives 5.00 Mb and 0 gives 0.00 Kb. Sizes under 1 KB still use Kb (500 gives 0.49
     * Kb), and sizes of 1024 Gb or more return an empty string.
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


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rltv_main;
        ImageView img_mywork_image;
        CheckBox mCheckBox;
        CardView card_image;
        TextView txt_img_name, txt_img_size;

        public ItemViewHolder(View v) {

            super(v);

            rltv_main = v.findViewById(R.id.rltv_main);
            img_mywork_image = v.findViewById(R.id.galleryImageView);
            mCheckBox = v.findViewById(R.id.selectCheckBox);
            card_image = v.findViewById(R.id.card_image);
            txt_img_name = v.findViewById(R.id.txt_img_name);
            txt_img_size = v.findViewById(R.id.txt_img_size);

            ViewGroup.LayoutParams layoutParams = rltv_main.getLayoutParams();
            // The row is 120 px taller and 50 px narrower than the base size, and the card is a
            // square 70 px smaller; with a base of 385 that gives a 335 by 505 row and a 315 by
            // 315 card.
            layoutParams.height = screenWidth + 120;
            layoutParams.width = screenWidth - 50;

            ViewGroup.LayoutParams layoutParams_image = card_image.getLayoutParams();
            layoutParams_image.height = screenWidth - 70;
            layoutParams_image.width = screenWidth - 70;
        }
    }

    /**
     * Resets the select-all flag and the sparse array, then rebinds every row. Checkboxes are
     * redrawn from each item's select flag, which this method leaves unchanged.
     */
    public void removeSelection() {
        checked_All = false;
        mSparseBooleanArray = new SparseBooleanArray();
        notifyDataSetChanged();

    }

    /**
     * Sets the select-all flag and forces every row to rebind.
     */
    public void select_All() {
        checked_All = true;
        notifyDataSetChanged();
    }

}
